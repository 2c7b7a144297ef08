package com.jalrolix.mocha.module.news.detail.child.presenter;

import com.jalrolix.mocha.module.news.contract.MvpPresenter;

public interface ChildDetailPresenter extends MvpPresenter {
    /**
     * The article's content; tag names the request so that it can be cancelled.
     */
    void loadDetail(int id, String tag);

    void loadRelated(int id);

    void loadRelatedPaged(int id, int page, int num);

    void loadMore(int id, int page, int num);

    /**
     * The social feed of the article's link.
     */
    void loadTags(String url);
}
