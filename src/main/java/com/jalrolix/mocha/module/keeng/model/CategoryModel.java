package com.jalrolix.mocha.module.keeng.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An entry of the "add to" sheet: a song or a playlist, by type.
 */
public class CategoryModel implements Serializable {
    @SerializedName("type")
    private int type;
    @SerializedName("media")
    private AllModel media;
    @SerializedName("playlist")
    private PlayListModel playlist;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AllModel getMedia() {
        return media;
    }

    public void setMedia(AllModel media) {
        this.media = media;
    }

    public PlayListModel getPlaylist() {
        return playlist;
    }

    public void setPlaylist(PlayListModel playlist) {
        this.playlist = playlist;
    }

}
