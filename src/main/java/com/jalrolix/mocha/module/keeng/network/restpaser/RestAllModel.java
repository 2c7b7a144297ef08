package com.jalrolix.mocha.module.keeng.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.SingerInfo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Keeng answer whose data is a list of songs, albums or videos.
 */
public class RestAllModel implements Serializable {
    @SerializedName("data")
    private ArrayList<AllModel> data;
    /**
     * The singer's counts of songs, videos and albums, sent with a singer's detail pages.
     */
    @SerializedName("singerInfo")
    private SingerInfo singerInfo;

    public ArrayList<AllModel> getData() {
        return data;
    }

    public SingerInfo getSingerInfo() {
        return singerInfo;
    }
}
