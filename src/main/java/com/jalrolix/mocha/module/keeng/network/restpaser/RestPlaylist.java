package com.jalrolix.mocha.module.keeng.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;
import java.io.Serializable;


/**
 * A Keeng answer whose data is one playlist.
 */
public class RestPlaylist implements Serializable {
    @SerializedName("data")
    private PlayListModel data;

    public PlayListModel getData() {
        return data;
    }
}
