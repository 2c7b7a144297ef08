package com.jalrolix.mocha.module.keeng.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.keeng.model.Topic;
import java.io.Serializable;


/**
 * A Keeng answer whose data is one topic, singer or top-hit list.
 */
public class RestTopicModel implements Serializable {
    @SerializedName("data")
    private Topic data;

    public Topic getData() {
        return data;
    }
}
