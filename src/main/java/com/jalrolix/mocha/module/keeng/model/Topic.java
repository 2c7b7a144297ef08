/*
 * Holds a named collection as Gson reads it from JSON: its ids, images, singer biography and
 * totals of albums, songs, videos and views. MediaListUtils.convertToTopicModel also builds one
 * from a search suggestion, setting only id, singerId and name. All other fields then keep their
 * defaults: null for texts and 0 for numbers.
 */
package com.jalrolix.mocha.module.keeng.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A Keeng topic, singer or top-hit list: a named collection with a cover and its counts.
 */
public class Topic implements Serializable {
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("cover")
    private String cover;
    /**
     * When built from a search suggestion, this holds the same value as id.
     */
    @SerializedName("singerId")
    private long singerId;
    /**
     * No setter exists, so only JSON fills this field. A Topic built in code returns null here.
     */
    @SerializedName("singerInfo")
    private String singerInfo;
    @SerializedName("totalAlbums")
    private int totalAlbums;
    @SerializedName("totalSongs")
    private int totalSongs;
    @SerializedName("totalVideos")
    private int totalVideos;
    /**
     * Declared long, unlike the int totals, so a large view count does not overflow.
     */
    @SerializedName("totalViews")
    private long totalViews;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getSingerId() {
        return singerId;
    }

    public void setSingerId(long singerId) {
        this.singerId = singerId;
    }

    /**
     * The singer's biography, as HTML.
     */
    public String getSingerInfo() {
        return singerInfo;
    }

    public int getTotalAlbums() {
        return totalAlbums;
    }

    public void setTotalAlbums(int totalAlbums) {
        this.totalAlbums = totalAlbums;
    }

    public int getTotalSongs() {
        return totalSongs;
    }

    public void setTotalSongs(int totalSongs) {
        this.totalSongs = totalSongs;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public void setTotalVideos(int totalVideos) {
        this.totalVideos = totalVideos;
    }

    public long getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(long totalViews) {
        this.totalViews = totalViews;
    }

}
