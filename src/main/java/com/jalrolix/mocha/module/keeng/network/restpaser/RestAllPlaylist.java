package com.jalrolix.mocha.module.keeng.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Keeng answer whose data is a list of playlists.
 */
public class RestAllPlaylist implements Serializable {
    @SerializedName("data")
    private ArrayList<PlayListModel> data;

    public ArrayList<PlayListModel> getData() {
        return data;
    }
}
