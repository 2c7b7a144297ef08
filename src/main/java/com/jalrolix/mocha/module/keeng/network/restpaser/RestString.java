package com.jalrolix.mocha.module.keeng.network.restpaser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;


/**
 * A Keeng answer whose data is a text, such as a lyric.
 */
public class RestString implements Serializable {
    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
