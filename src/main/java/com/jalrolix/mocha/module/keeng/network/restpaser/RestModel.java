package com.jalrolix.mocha.module.keeng.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import java.io.Serializable;


/**
 * A Keeng answer whose data is one song, album or video.
 */
public class RestModel implements Serializable {
    @SerializedName("data")
    private AllModel data;

    public AllModel getData() {
        return data;
    }
}
