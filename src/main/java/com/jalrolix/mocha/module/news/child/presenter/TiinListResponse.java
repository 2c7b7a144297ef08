package com.jalrolix.mocha.module.news.child.presenter;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.tiin.network.model.TiinModel;

import java.util.ArrayList;

/**
 * A page of Tiin articles as the Tiin service sends it; its items are TiinModels, so they open on
 * the Tiin detail screen.
 */
class TiinListResponse {
    @SerializedName("data")
    ArrayList<TiinModel> data;

    ArrayList<NewsItem> getItems() {
        return data == null ? null : new ArrayList<>(data);
    }
}
