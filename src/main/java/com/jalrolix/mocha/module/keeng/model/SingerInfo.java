/*
 * Holds a singer's counts of albums, songs and videos, read by Gson from the "singerInfo" part of
 * an answer.
 */
package com.jalrolix.mocha.module.keeng.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * How many albums, songs and videos a singer has.
 */
public class SingerInfo implements Serializable {
    /**
     * Gson leaves fields that are missing from the JSON untouched, so an absent count reads as 0.
     */
    @SerializedName("numAlbum")
    private int numAlbum;
    @SerializedName("numSong")
    private int numSong;
    @SerializedName("numVideo")
    private int numVideo;

    public int getNumAlbum() {
        return numAlbum;
    }

    public void setNumAlbum(int numAlbum) {
        this.numAlbum = numAlbum;
    }

    public int getNumSong() {
        return numSong;
    }

    public void setNumSong(int numSong) {
        this.numSong = numSong;
    }

    public int getNumVideo() {
        return numVideo;
    }

    public void setNumVideo(int numVideo) {
        this.numVideo = numVideo;
    }

}
