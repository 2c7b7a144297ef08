/*
 * Fetches a page of a news-tab category through a NewsApi built directly rather than via forTiin,
 * parses it as a NewsListResponse for the attached NewsListCallback, and reads or writes the last
 * seen article id in the application's preferences.
 */
package com.jalrolix.mocha.module.news.child.presenter;

import app.game.http.HttpCallback;
import app.news.NewsApi;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.common.base.NewsListCallback;
import com.jalrolix.mocha.module.netnews.base.BasePresenter;
import com.jalrolix.mocha.module.newsevent.params.ProgressListener;
import com.jalrolix.mocha.module.response.NewsListResponse;

/**
 * Loads a category page of the news tab (NewsApi getCateList) and keeps the id of the newest
 * article seen, from which the home badge counts the new ones.
 */
public class NewsListPresenterImpl extends BasePresenter implements NewsListPresenter {
    /**
     * Every request asks for ten items; callers pass only category, page and last time.
     */
    static final int PAGE_SIZE = 10;
    static final String PREF_LAST_NEWS_ID = "news_last_seen_id";

    @Override
    public void loadData(int categoryId, int page, long lastNewsTime) {
        new NewsApi(ApplicationController.getInstance()).getCateList(
                new ProgressListener(categoryId, page, PAGE_SIZE, lastNewsTime), new HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        NewsListResponse response = new Gson().fromJson(data, NewsListResponse.class);
                        if (!isViewAttached()) return;
                        NewsListCallback view = (NewsListCallback) getView();
                        // The response goes to the view even when it parsed to null, and
                        // onLoadComplete(true) follows either way, so a null response is left for
                        // the view to handle.
                        view.onNewsResponse(response);
                        view.onLoadComplete(true);
                    }

                    @Override
                    public void onFailure(String error) {
                        if (isViewAttached()) ((NewsListCallback) getView()).onLoadComplete(false);
                    }
                });
    }

    @Override
    public int getLastNewsId(ApplicationController application) {
        // A missing key gives 0, the value meaning no id was kept.
        return application.getPref().getInt(PREF_LAST_NEWS_ID, 0);
    }

    @Override
    public void saveLastNewsId(ApplicationController application, int newsId) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getLastNewsId already returns the new id.
        application.getPref().edit().putInt(PREF_LAST_NEWS_ID, newsId).apply();
    }
}
