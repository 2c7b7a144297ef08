/*
 * Requests a page of topics from the Tiin domain, parses the JSON body with Gson into
 * TiinCategoryItems and hands them to the attached CategoryNowView; a failure only ends the
 * loading state.
 */
package com.jalrolix.mocha.module.news.categorynow.presenter;

import app.game.http.HttpCallback;
import app.news.NewsApi;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.netnews.base.BasePresenter;
import com.jalrolix.mocha.module.news.categorynow.view.CategoryNowView;
import com.jalrolix.mocha.module.news.model.entity.TiinCategoryItem;
import com.jalrolix.mocha.module.newsevent.params.HomeEventParams;

import java.util.ArrayList;

/**
 * Loads a page of the Tiin topics with their newest articles (getHomeEvent on the Tiin domain).
 */
public class CategoryNowPresenterImpl extends BasePresenter implements CategoryNowPresenter {

    /**
     * Wrapper for the body's top-level "data" array, which Gson fills by field name.
     */
    static class TopicResponse {
        @SerializedName("data")
        ArrayList<TiinCategoryItem> data;
    }

    @Override
    public void loadData(int page, int num) {
        NewsApi.forTiin(ApplicationController.getInstance()).getHomeEvent(new HomeEventParams(page, num), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                TopicResponse response = new Gson().fromJson(data, TopicResponse.class);
                // Parsing runs first, but nothing reaches the view if it was detached while the
                // request ran.
                if (!isViewAttached()) return;
                CategoryNowView view = (CategoryNowView) getView();
                view.onDataLoaded(response == null ? null : response.data);
                // hasData is true only when the body parsed and carried a data array, even an
                // empty one; otherwise onDataLoaded has already been given null.
                view.hideLoading(response != null && response.data != null);
            }

            @Override
            public void onFailure(String error) {
                if (isViewAttached()) ((CategoryNowView) getView()).hideLoading(false);
            }
        });
    }
}
