package com.jalrolix.mocha.database.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One song of the music search service's answer (a document of its grouped result).
 */
public class SearchQuery implements Serializable {
    @SerializedName("id")
    private long id;
    @SerializedName("identify")
    private String identify;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("full_singer")
    private String fullSinger;
    @SerializedName("image")
    private String image;
    @SerializedName("is_singer")
    private int isSinger;
    @SerializedName("key_coincide")
    private String keyCoincide;
    @SerializedName("listen_no")
    private long listenNo;
    @SerializedName("search_info")
    private String searchInfo;

    public long getId() {
        return id;
    }

    public String getIdentify() {
        return identify;
    }

    public String getFullName() {
        return fullName == null ? "" : fullName;
    }

    public String getFullSinger() {
        return fullSinger;
    }

    /** Path of the cover on the music image domain. */
    public String getImage() {
        return image;
    }

    /** 1 when the keyword matched the singer rather than the song. */
    public int getIsSinger() {
        return isSinger;
    }

    /** Songs with the same key are the same song under several entries. */
    public String getKeyCoincide() {
        return keyCoincide;
    }

    public long getListenNo() {
        return listenNo;
    }

    public String getSearchInfo() {
        return searchInfo == null ? "" : searchInfo;
    }
}
