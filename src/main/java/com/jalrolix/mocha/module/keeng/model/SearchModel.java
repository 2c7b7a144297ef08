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
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("searchInfo")
    private String searchInfo;
    @SerializedName("keyCoincide")
    private String keyCoincide;
    @SerializedName("type")
    private int type;
    @SerializedName("score")
    private double score;
    @SerializedName("isSinger")
    public int isSinger;
    @SerializedName("listenNo")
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
