/*
 * Maps a reply whose "data" field is a list of content items; getItems replaces a null field with
 * an empty list, so callers never receive null.
 */
package com.jalrolix.mocha.module.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.shared.model.ContentItem;

import java.util.ArrayList;

public class ResponseWithList extends BaseResponse{
    @Expose
    @SerializedName("data")
    private ArrayList<ContentItem> items = new ArrayList<>();

    public ArrayList<ContentItem> getItems() {
        if (items == null)
            items = new ArrayList<>();
        return items;
    }
}
