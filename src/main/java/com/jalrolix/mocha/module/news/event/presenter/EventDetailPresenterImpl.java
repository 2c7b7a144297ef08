/*
 * Requests one page of an event's articles, newest first, and reports the parsed page and then
 * success to the attached EventDetailView; a failed request reports only failure.
 */
package com.jalrolix.mocha.module.news.event.presenter;

import app.game.http.HttpCallback;
import app.news.NewsApi;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.netnews.base.BasePresenter;
import com.jalrolix.mocha.module.news.event.view.EventDetailView;
import com.jalrolix.mocha.module.newsevent.params.ProgressListener;
import com.jalrolix.mocha.module.response.NewsListResponse;

/**
 * Loads a page of the articles of one event (NewsApi getEventView).
 */
public class EventDetailPresenterImpl extends BasePresenter implements EventDetailPresenter {
    static final int PAGE_SIZE = 10;

    @Override
    public void loadData(int eventId, int page) {
        // The event id goes in the category slot of ProgressListener with 10 per page and time 0,
        // so paging here goes by page number alone.
        new NewsApi(ApplicationController.getInstance()).getEventView(new ProgressListener(eventId, page, PAGE_SIZE, 0), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                NewsListResponse response = new Gson().fromJson(data, NewsListResponse.class);
                if (!isViewAttached()) return;
                EventDetailView view = (EventDetailView) getView();
                view.onNewsLoaded(response);
                // Success is reported after the page is handed over, even when the body did not
                // parse and null was passed.
                view.onLoadingFinished(true);
            }

            @Override
            public void onFailure(String error) {
                if (isViewAttached()) ((EventDetailView) getView()).onLoadingFinished(false);
            }
        });
    }
}
