/*
 * Maps a reply whose "data" field is a single news item; getData returns null when the field is
 * absent, and toString prints only that item.
 */
package com.jalrolix.mocha.module.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.news.model.NewsItem;

public class NewsContentResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private NewsItem data;

    public NewsItem getData() {
        return data;
    }

    @Override
    public String toString() {
        return "NewsContentResponse{" +
                "data=" + data +
                '}';
    }
}
