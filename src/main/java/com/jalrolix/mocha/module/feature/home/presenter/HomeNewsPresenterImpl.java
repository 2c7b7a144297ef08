/*
 * Keeps the last non-null home response in memory and always fetches a fresh one. loadNews shows
 * the cached copy first, then requests. setLoading(true) requests with the reload flag set, so the
 * view replaces its list. The flag is consumed by the first reply that finds the view attached.
 */
package com.jalrolix.mocha.module.feature.home.presenter;

import app.game.http.HttpCallback;
import app.news.NewsApi;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.feature.home.view.HomeNewsView;
import com.jalrolix.mocha.module.netnews.base.BasePresenter;
import com.jalrolix.mocha.module.response.ResponseWithItems;

/**
 * Loads the news home sections (NewsApi getNewsHomeV5) and keeps the last answer, so a screen made
 * again shows it at once while the fresh one loads.
 */
public class HomeNewsPresenterImpl extends BasePresenter implements HomeNewsPresenter {
    /**
     * Last non-null reply; it stays until clearCache or a newer non-null reply.
     */
    private ResponseWithItems cache;
    /**
     * Set by setLoading, then read and cleared by the next delivered reply, so only one reply
     * arrives as a replace.
     */
    private boolean reload;

    @Override
    public void loadNews(String param) {
        // The cached copy is always delivered as a plain load (replace false), before the request
        // goes out.
        if (cache != null && isViewAttached()) {
            ((HomeNewsView) getView()).onNewsLoaded(cache, false);
        }
        request();
    }

    @Override
    public void setLoading(boolean reload) {
        this.reload = reload;
        // setLoading(false) only clears the flag and sends no request.
        if (reload) request();
    }

    @Override
    public void clearCache() {
        cache = null;
    }

    private void request() {
        new NewsApi(ApplicationController.getInstance()).getNewsHomeV5(new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                ResponseWithItems response = new Gson().fromJson(data, ResponseWithItems.class);
                // A reply that finds no view attached is dropped, leaving both the cache and the
                // reload flag untouched.
                if (!isViewAttached()) return;
                HomeNewsView view = (HomeNewsView) getView();
                boolean replace = reload;
                // Cleared before delivery, so a second reply still in flight arrives as a plain
                // load.
                reload = false;
                view.onNewsLoaded(response, replace);
                // A null reply (Gson returns null for an empty body) is still passed to
                // onNewsLoaded, does not overwrite the cache, and finishes as a failure.
                if (response != null) cache = response;
                view.onLoadFinished(response != null);
            }

            @Override
            public void onFailure(String error) {
                if (isViewAttached()) ((HomeNewsView) getView()).onLoadFinished(false);
            }
        });
    }
}
