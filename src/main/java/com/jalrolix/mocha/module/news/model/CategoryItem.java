package com.jalrolix.mocha.module.news.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A news category or event as the news service lists it (getCategory, getEventView): its id, name
 * and image, with the newest articles of it when the list carries them.
 */
public class CategoryItem implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("data")
    private ArrayList<NewsItem> news;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<NewsItem> getNews() {
        if (news == null) news = new ArrayList<>();
        return news;
    }
}
