/*
 * Holds one page of feeds with a result code, the server's current time and the quick-news list.
 * Each field is read-only.
 */
package com.jalrolix.mocha.database.model.onmedia;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server reply with a page of feeds (Gson).
 */
public class RestAllFeedsModel implements Serializable {
    private int code;
    private long currentTimeServer;
    /**
     * FeedModelOnMedia compares by timeStamp, newest first, so sorting this list with its natural
     * order puts the latest feed at index 0.
     */
    private ArrayList<FeedModelOnMedia> data;
    private ArrayList<QuickNewsOnMedia> listQuickNews;

    public int getCode() {
        return code;
    }

    public long getCurrentTimeServer() {
        return currentTimeServer;
    }

    public ArrayList<FeedModelOnMedia> getData() {
        return data;
    }

    public ArrayList<QuickNewsOnMedia> getListQuickNews() {
        return listQuickNews;
    }
}
