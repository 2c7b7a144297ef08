/*
 * Fetches the category list from the Tiin service on each call and reports the result to the
 * attached TiinView. The saved picks are read before the request is sent. The reply then takes one
 * of three paths: an unusable list goes to resetCategories(false), saved picks store the full list
 * in CategoryManager and pass the saved ids on, and otherwise the server's list goes to
 * applyCategories. Both callbacks check isViewAttached first, since the screen may be gone when
 * the reply arrives.
 */
package com.jalrolix.mocha.module.tiincore.main.presenter;

import android.text.TextUtils;

import app.game.http.HttpCallback;
import app.news.NewsApi;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.keeng.utils.AppPreferences;
import com.jalrolix.mocha.module.netnews.base.BasePresenter;
import com.jalrolix.mocha.module.tiincore.CategoryManager;
import com.jalrolix.mocha.module.tiincore.data.model.TiinCategory;
import com.jalrolix.mocha.module.tiincore.main.view.TiinView;

import java.util.ArrayList;

/**
 * Loads the Tiin categories from the Tiin service (getCategory). With picks saved before, the
 * screen builds its tabs from them; else from the server's picks; without an answer it falls back
 * to the default categories.
 */
public class TiinPresenterImpl extends BasePresenter implements TiinPresenter {

    /**
     * Only "data" is mapped; Gson ignores any other field of the reply.
     */
    static class CategoryResponse {
        @SerializedName("data")
        ArrayList<TiinCategory> data;
    }

    @Override
    public void loadCategories(AppPreferences preferences) {
        // Read once before the request, so the reply is matched against the picks as they stood
        // when loading began; null preferences count as no picks.
        final String savedIds = preferences == null ? "" : preferences.getString("idCategory", "");
        NewsApi.forTiin(ApplicationController.getInstance()).getCategory(new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                CategoryResponse response = new Gson().fromJson(data, CategoryResponse.class);
                if (!isViewAttached()) return;
                TiinView view = (TiinView) getView();
                // An empty list is treated the same as no reply: the view falls back to the
                // default categories.
                if (response == null || response.data == null || response.data.isEmpty()) {
                    view.resetCategories(false);
                } else if (!TextUtils.isEmpty(savedIds)) {
                    // Only on this path is the full list stored in CategoryManager; the view
                    // itself receives just the id string, for example "3,7,".
                    CategoryManager.getInstance().setCategories(response.data);
                    view.setSelectedCategoryIds(savedIds);
                } else {
                    // The list goes straight to the view and is not put into CategoryManager here.
                    view.applyCategories(response.data);
                }
            }

            @Override
            public void onFailure(String error) {
                if (isViewAttached()) ((TiinView) getView()).resetCategories(false);
            }
        });
    }
}
