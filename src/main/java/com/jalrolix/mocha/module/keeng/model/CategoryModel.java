package com.jalrolix.mocha.module.keeng.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An entry of the "add to" sheet: a song or a playlist, by type.
 */
public class CategoryModel implements Serializable {
    private int titleRes;
    private int iconRes;

    public CategoryModel() {
    }

    /**
     * An option of the sheet: what it does (type), its label and icon, and the item it acts on.
     */
    public CategoryModel(int type, int titleRes, int iconRes, AllModel media, PlayListModel playlist) {
        this.type = type;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.media = media;
        this.playlist = playlist;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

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
