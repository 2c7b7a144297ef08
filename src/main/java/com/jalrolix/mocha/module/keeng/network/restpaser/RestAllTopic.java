package com.jalrolix.mocha.module.keeng.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.keeng.model.Topic;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Keeng answer whose data is a list of topics, singers or top-hit lists.
 */
public class RestAllTopic implements Serializable {
    @SerializedName("data")
    private ArrayList<Topic> data;

    public ArrayList<Topic> getData() {
        return data;
    }
}
