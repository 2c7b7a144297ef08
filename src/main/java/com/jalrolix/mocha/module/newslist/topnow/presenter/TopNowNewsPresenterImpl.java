/*
 * Requests one page of a source's articles and reports the parsed page, then success, to the
 * attached TopNowNewsListView; a failed request reports only failure.
 */
package com.jalrolix.mocha.module.newslist.topnow.presenter;

import app.game.http.HttpCallback;
import app.news.NewsApi;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.netnews.base.BasePresenter;
import com.jalrolix.mocha.module.newsevent.params.ProgressListener;
import com.jalrolix.mocha.module.newslist.topnow.view.TopNowNewsListView;
import com.jalrolix.mocha.module.response.NewsListResponse;

/**
 * Loads a page of the articles of one source (NewsApi getListNewsOfSource).
 */
public class TopNowNewsPresenterImpl extends BasePresenter implements TopNowNewsPresenter {
    static final int PAGE_SIZE = 10;

    @Override
    public void loadNews(int sourceId, int page) {
        // The source id goes in ProgressListener's category slot, with 10 per page and time 0 for
        // the newest, so only the page number moves the list on.
        new NewsApi(ApplicationController.getInstance()).getListNewsOfSource(
                new ProgressListener(sourceId, page, PAGE_SIZE, 0), new HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        NewsListResponse response = new Gson().fromJson(data, NewsListResponse.class);
                        if (!isViewAttached()) return;
                        TopNowNewsListView view = (TopNowNewsListView) getView();
                        view.onDataLoaded(response);
                        // Success follows the page even when the body did not parse and null was
                        // handed over.
                        view.onLoadFinished(true);
                    }

                    @Override
                    public void onFailure(String error) {
                        if (isViewAttached()) ((TopNowNewsListView) getView()).onLoadFinished(false);
                    }
                });
    }
}
