/*
 * Requests one page of a category's articles and reports the parsed page, then success, to the
 * attached NewsListView; a failed request reports only failure.
 */
package com.jalrolix.mocha.module.newslist.category.presenter;

import app.game.http.HttpCallback;
import app.news.NewsApi;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.netnews.base.BasePresenter;
import com.jalrolix.mocha.module.newsevent.params.ProgressListener;
import com.jalrolix.mocha.module.newslist.category.view.NewsListView;
import com.jalrolix.mocha.module.response.NewsListResponse;

/**
 * Loads a page of one news category (NewsApi getCateList).
 */
public class CategoryNewsPresenterImpl extends BasePresenter implements CategoryNewsPresenter {
    static final int PAGE_SIZE = 10;

    @Override
    public void loadNews(int categoryId, int page, long lastNewsTime) {
        // Sends 10 per page together with both the page number and the time of the last article
        // shown; 0 for that time asks for the newest.
        new NewsApi(ApplicationController.getInstance()).getCateList(
                new ProgressListener(categoryId, page, PAGE_SIZE, lastNewsTime), new HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        NewsListResponse response = new Gson().fromJson(data, NewsListResponse.class);
                        // The body is parsed before the attach check, so a response that arrives
                        // after the screen has left is parsed and dropped.
                        if (!isViewAttached()) return;
                        NewsListView view = (NewsListView) getView();
                        view.onDataLoaded(response);
                        view.onLoadFinished(true);
                    }

                    @Override
                    public void onFailure(String error) {
                        if (isViewAttached()) ((NewsListView) getView()).onLoadFinished(false);
                    }
                });
    }
}
