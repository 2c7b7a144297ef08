package com.jalrolix.mocha.database.model.action;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One action button of an official account's menu: the text shown (and sent as a message) and
 * the key sent to the server. An empty action closes the list.
 */
public class FeatureFlags implements Serializable {
    private String key;
    private String content;
    private boolean selected;
    private boolean empty;

    public FeatureFlags() {
    }

    public FeatureFlags(JSONObject json) {
        key = json.optString("key");
        content = json.optString("content");
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
