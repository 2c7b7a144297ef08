/*
 * Holds one chart as Gson reads it from JSON: its type, title, image and songs.
 */
package com.jalrolix.mocha.module.keeng.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Keeng chart: its title, type and songs.
 */
public class RankModel implements Serializable {
    @SerializedName("type")
    private int type;
    @SerializedName("title")
    private String title;
    @SerializedName("image")
    private String image;
    /**
     * Stays null when the JSON has no "listSong". The getter and setter pass the list reference
     * through without copying, so callers share it.
     */
    @SerializedName("listSong")
    private ArrayList<AllModel> listSong;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<AllModel> getListSong() {
        return listSong;
    }

    public void setListSong(ArrayList<AllModel> listSong) {
        this.listSong = listSong;
    }

}
