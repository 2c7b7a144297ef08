/*
 * Holds one page of OnMedia notifications with a result code and the server's current time. Each
 * field is read-only.
 */
package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server reply with a page of OnMedia notifications (Gson).
 */
public class RestAllNotifyModel implements Serializable {
    private int code;
    private long currentTimeServer;
    /**
     * Kept in the order it was filled; NotificationModel has no ordering of its own.
     */
    private ArrayList<NotificationModel> data;

    public int getCode() {
        return code;
    }

    public long getCurrentTimeServer() {
        return currentTimeServer;
    }

    public ArrayList<NotificationModel> getData() {
        return data;
    }
}
