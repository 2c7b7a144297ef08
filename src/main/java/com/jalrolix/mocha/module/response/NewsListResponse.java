/*
 * Maps a reply whose "data" field is a list of news items; the list starts empty, but setData can
 * replace it with any list, including null.
 */
package com.jalrolix.mocha.module.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.news.model.NewsItem;

import java.util.ArrayList;

public class NewsListResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private ArrayList<NewsItem> data = new ArrayList<>();

    public void setData(ArrayList<NewsItem> data) {
        this.data = data;
    }

    public ArrayList<NewsItem> getData() {
        return data;
    }
}
