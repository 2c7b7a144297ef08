package com.jalrolix.mocha.module.news.model.entity;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.tiin.network.model.TiinModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A topic of the Tiin "now" list: its hashtag name, category id and newest articles.
 */
public class TiinCategoryItem implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("data")
    private ArrayList<TiinModel> items;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<TiinModel> getItems() {
        if (items == null) items = new ArrayList<>();
        return items;
    }
}
