package com.jalrolix.mocha.database.model;

/**
 * The server's app-update notice (kept as JSON in the preferences): its type (text, 0 none), the
 * title, text and the store link.
 */
public class UpdateConfig {
    private String updateType;
    private String title;
    private String description;
    private String url;

    public String getUpdateType() {
        return updateType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
