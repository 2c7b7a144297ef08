/*
 * Maps a reply whose "data" field is a list of categories, stored in items, which starts as an
 * empty list.
 */
package com.jalrolix.mocha.module.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.news.model.CategoryItem;

import java.util.ArrayList;

public class ResponseWithCategories extends BaseResponse {
    @Expose
    @SerializedName("data")
    private ArrayList<CategoryItem> items = new ArrayList<>();

    public ArrayList<CategoryItem> getItems() {
        return items;
    }
}
