package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server reply with one feed content and my like and share of it (Gson).
 */
public class RestAllFeedContent implements Serializable {
    private FeedContent feedContent;
    private int isLike;
    private int isShare;
    private ArrayList<UserInfo> userLikes;

    public FeedContent getFeedContent() {
        return feedContent;
    }

    public int getIsLike() {
        return isLike;
    }

    public int getIsShare() {
        return isShare;
    }

    public ArrayList<UserInfo> getUserLikes() {
        return userLikes;
    }
}
