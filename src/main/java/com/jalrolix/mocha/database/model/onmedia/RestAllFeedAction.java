/*
 * Holds the reply to a like or share list request: a result code, the like count, the users who
 * liked, my own like flag, a blacklist flag and an ad image with its link. Every field is
 * read-only here.
 */
package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server reply to a like or share list request (Gson).
 */
public class RestAllFeedAction implements Serializable {
    private String adsImageUrl;
    private String adsUrl;
    private int code;
    /**
     * Kept as an int; nothing here turns it into a boolean.
     */
    private int isBlackList;
    /**
     * Kept as a raw int, unlike FeedModelOnMedia, whose isLike() treats only the value 1 as liked.
     */
    private int isLike;
    private int totalLike;
    private ArrayList<UserInfo> userLikes;

    public String getAdsImageUrl() {
        return adsImageUrl;
    }

    public String getAdsUrl() {
        return adsUrl;
    }

    public int getCode() {
        return code;
    }

    public int getIsBlackList() {
        return isBlackList;
    }

    public int getIsLike() {
        return isLike;
    }

    public int getTotalLike() {
        return totalLike;
    }

    public ArrayList<UserInfo> getUserLikes() {
        return userLikes;
    }
}
