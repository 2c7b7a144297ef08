/*
 * Holds the list of songs handed to the music player, along with a type, a source, and a name, id
 * and singer that are set separately. Both list-taking constructors copy the incoming list, so the
 * caller's list stays separate. The setters and getters work on the stored list directly.
 */
package com.jalrolix.mocha.module.keeng.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of songs handed to the music player, with where it was started from (source).
 */
public class PlayingList implements Serializable {
    @SerializedName("type")
    private int type;

    /**
     * Leaves songList null until setSongList is called or Gson fills it from JSON.
     */
    public PlayingList() {
    }

    public PlayingList(List<AllModel> songs, int type) {
        // A null argument becomes an empty list. A copy is stored, so adding to or removing from
        // the caller's list later does not change this one.
        this.songList = songs == null ? new ArrayList<>() : new ArrayList<>(songs);
        this.type = type;
    }

    public PlayingList(List<AllModel> songs, int type, int source) {
        this(songs, type);
        this.source = source;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @SerializedName("id")
    private long id;
    @SerializedName("singer")
    private String singer;
    @SerializedName("name")
    private String name;
    private int source;
    @SerializedName("songList")
    private ArrayList<AllModel> songList;

    public void setId(long id) {
        this.id = id;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Returns the stored list itself, which may be null, so changes to it change this object.
     */
    public ArrayList<AllModel> getSongList() {
        return songList;
    }

    public void setSongList(ArrayList<AllModel> songList) {
        this.songList = songList;
    }

}
