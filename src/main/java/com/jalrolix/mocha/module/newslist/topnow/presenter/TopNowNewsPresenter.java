package com.jalrolix.mocha.module.newslist.topnow.presenter;

import com.jalrolix.mocha.module.news.contract.MvpPresenter;

public interface TopNowNewsPresenter extends MvpPresenter {
    /**
     * A page of the articles of one source.
     */
    void loadNews(int sourceId, int page);
}
