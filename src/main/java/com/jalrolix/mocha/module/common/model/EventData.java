package com.jalrolix.mocha.module.common.model;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.news.model.NewsItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section of the news home (getNewsHomeV5): its id and title, how it is laid out, and its
 * articles.
 */
public class EventData implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private int type;
    @SerializedName("data")
    private ArrayList<NewsItem> items;

    public String getId() {
        return id == null ? "" : id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public ArrayList<NewsItem> getItems() {
        if (items == null) items = new ArrayList<>();
        return items;
    }
}
