/*
 * Maps a reply whose "data" field is a list of events; getItems puts back an empty list if the
 * field is null, so callers never receive null.
 */
package com.jalrolix.mocha.module.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.common.model.EventData;

import java.util.ArrayList;

public class ResponseWithItems extends BaseResponse {
    @Expose
    @SerializedName("data")
    private ArrayList<EventData> items = new ArrayList<>();

    public ArrayList<EventData> getItems() {
        if (items == null)
            items = new ArrayList<>();
        return items;
    }
}
