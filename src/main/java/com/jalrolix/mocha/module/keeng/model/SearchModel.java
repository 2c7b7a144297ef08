package com.jalrolix.mocha.module.keeng.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A Keeng search suggestion: the full name shown, the text it was matched against, its kind and
 * score. Items of one title (keyCoincide) are grouped; singers (isSinger 1) are preferred.
 */
public class SearchModel implements Serializable {
    @SerializedName("id")
    private long id;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("search_info")
    private String searchInfo;
    @SerializedName("key_coincide")
    private String keyCoincide;
    @SerializedName("type")
    private int type;
    @SerializedName("score")
    private double score;
    @SerializedName("is_singer")
    public int isSinger;
    @SerializedName("listen_no")
    public long listenNo;

    public long getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getSearchInfo() {
        return searchInfo;
    }

    public String getKeyCoincide() {
        return keyCoincide;
    }

    public int getType() {
        return type;
    }

    public double getScore() {
        return score;
    }
}
