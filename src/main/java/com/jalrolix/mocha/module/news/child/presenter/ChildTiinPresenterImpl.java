/*
 * Packs category, page, page size and the time of the last item shown into a ProgressListener for
 * the Tiin getCateList call, then parses the body with Gson as a TiinListResponse and passes its
 * articles to the attached ChildTiinView.
 */
package com.jalrolix.mocha.module.news.child.presenter;

import app.game.http.HttpCallback;
import app.news.NewsApi;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.netnews.base.BasePresenter;
import com.jalrolix.mocha.module.news.child.view.ChildTiinView;
import com.jalrolix.mocha.module.newsevent.params.ProgressListener;

/**
 * Loads a page of one Tiin category (getCateList on the Tiin domain).
 */
public class ChildTiinPresenterImpl extends BasePresenter implements ChildTiinPresenter {

    @Override
    public void loadData(int category, int page, int num, long lastItemTime) {
        NewsApi.forTiin(ApplicationController.getInstance()).getCateList(
                new ProgressListener(category, page, num, lastItemTime), new HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        TiinListResponse response = new Gson().fromJson(data, TiinListResponse.class);
                        if (!isViewAttached()) return;
                        ChildTiinView view = (ChildTiinView) getView();
                        // getItems copies the TiinModel list into a new NewsItem list, or gives
                        // null when no data array came; hideLoading then gets true only if that
                        // array was present.
                        view.onDataLoaded(response == null ? null : response.getItems());
                        view.hideLoading(response != null && response.data != null);
                    }

                    @Override
                    public void onFailure(String error) {
                        if (isViewAttached()) ((ChildTiinView) getView()).hideLoading(false);
                    }
                });
    }
}
