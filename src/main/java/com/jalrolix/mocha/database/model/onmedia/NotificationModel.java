/*
 * Holds one OnMedia notification: who acted (userInfo, msisdn), which feed (feedId, content), the
 * action, its text, tags and time. All fields are read-only except active, the one value with a
 * setter, so that flag can be changed after the object is built.
 */
package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A notification of OnMedia: who did what (like, comment, reply, share) on which feed, and when.
 */
public class NotificationModel implements Serializable {
    /**
     * Uses the same action enum as feeds, one of LIKE, UNLIKE, SHARE, COMMENT, POST, EDIT, DELETE
     * or FOLLOW, or null when not set.
     */
    private FeedModelOnMedia.ActionLogApp actionType;
    private int active;
    private String base64RowId;
    private String body;
    private FeedContent content;
    private String feedId;
    private ArrayList<TagMocha> listTag;
    private String msisdn;
    /**
     * A plain boolean, so a missing value reads as false.
     */
    private boolean reply;
    private String status;
    /**
     * A long with no unit fixed here; it is returned unchanged by getTime.
     */
    private long time;
    private int type;
    private String urlSubComment;
    private UserInfo userInfo;

    public FeedModelOnMedia.ActionLogApp getActionType() {
        return actionType;
    }

    public int getActive() {
        return active;
    }

    /**
     * The only setter, so active is the one value of a notification that can change after it is
     * built.
     */
    public void setActive(int active) {
        this.active = active;
    }

    public String getBase64RowId() {
        return base64RowId;
    }

    public String getBody() {
        return body;
    }

    public FeedContent getContent() {
        return content;
    }

    public String getFeedId() {
        return feedId;
    }

    public ArrayList<TagMocha> getListTag() {
        return listTag;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public boolean isReply() {
        return reply;
    }

    public String getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getUrlSubComment() {
        return urlSubComment;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
