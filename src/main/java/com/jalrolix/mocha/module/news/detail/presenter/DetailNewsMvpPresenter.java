package com.jalrolix.mocha.module.news.detail.presenter;

import com.jalrolix.mocha.module.news.contract.MvpPresenter;
import com.jalrolix.mocha.module.news.model.NewsItem;

public interface DetailNewsMvpPresenter extends MvpPresenter {
    /**
     * Shows the category of the article with this id, when it is among the articles known.
     */
    void loadCategory(String newsId);

    void loadHighlightVideoNews(NewsItem item, int page, long lastItemTime);

    void loadVideoNews(NewsItem item, int page, long lastItemTime);

    void loadHotNews(NewsItem item, int page, long lastItemTime);

    void loadRelatedNews(NewsItem item, int page, long lastItemTime);
}
