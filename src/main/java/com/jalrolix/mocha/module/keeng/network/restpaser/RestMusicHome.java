/*
 * Holds the home page sections of an answer as Gson reads them from its "data" array.
 */
package com.jalrolix.mocha.module.keeng.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.keeng.model.MusicHomeModel;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Keeng music home page: its sections.
 */
public class RestMusicHome implements Serializable {
    /**
     * Null when the answer has no "data".
     */
    @SerializedName("data")
    private ArrayList<MusicHomeModel> data;

    public ArrayList<MusicHomeModel> getData() {
        return data;
    }
}
