/*
 * Requests one page of events from the news API and parses the JSON reply with Gson. It hands the
 * result to the attached EventView and then reports whether the load succeeded. A reply that
 * arrives after the view has detached is parsed but not delivered.
 */
package com.jalrolix.mocha.module.feature.event.presenter;

import app.game.http.HttpCallback;
import app.news.NewsApi;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.feature.event.view.EventView;
import com.jalrolix.mocha.module.netnews.base.BasePresenter;
import com.jalrolix.mocha.module.newsevent.params.HomeEventParams;
import com.jalrolix.mocha.module.response.ResponseWithCategories;

/**
 * Loads a page of the news events (NewsApi getHomeEvent).
 */
public class EventPresenterImpl extends BasePresenter implements EventPresenter {
    /**
     * Every request uses this fixed page size; only the page number comes from the caller.
     */
    static final int PAGE_SIZE = 10;

    @Override
    public void loadData(int page) {
        new NewsApi(ApplicationController.getInstance()).getHomeEvent(new HomeEventParams(page, PAGE_SIZE), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                ResponseWithCategories response = new Gson().fromJson(data, ResponseWithCategories.class);
                if (!isViewAttached()) return;
                EventView view = (EventView) getView();
                view.showCategories(response);
                // Success is reported after the categories are shown, so the view ends its loading
                // state with the list already filled.
                view.onLoadFinished(true);
            }

            @Override
            public void onFailure(String error) {
                // A failure shows nothing and only reports false.
                if (isViewAttached()) ((EventView) getView()).onLoadFinished(false);
            }
        });
    }
}
