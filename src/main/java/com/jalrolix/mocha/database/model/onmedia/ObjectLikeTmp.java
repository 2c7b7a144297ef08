package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A like or share not yet sent: the feed row, the action and the content (FeedManager sends them after a pause).
 */
public class ObjectLikeTmp implements Serializable {

    private String rowId;
    private FeedModelOnMedia.ActionLogApp actionLogApp;
    private FeedContent feedContent;

    public ObjectLikeTmp(String rowId, FeedModelOnMedia.ActionLogApp actionLogApp, FeedContent feedContent) {
        this.rowId = rowId;
        this.actionLogApp = actionLogApp;
        this.feedContent = feedContent;
    }

    public String getRowId() {
        return rowId;
    }

    public FeedModelOnMedia.ActionLogApp getActionLogApp() {
        return actionLogApp;
    }

    public FeedContent getFeedContent() {
        return feedContent;
    }

}
