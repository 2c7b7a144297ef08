package com.jalrolix.mocha.database.model.action;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The action menu of one official account (group id): the keywords that call it up from a typed
 * message, its actions, and whether an action request is running.
 */
public class ProgressListener implements Serializable {
    private String groupId;
    private ArrayList<String> keywords;
    private ArrayList<FeatureFlags> actions;
    private boolean loading;

    public ProgressListener(String groupId, ArrayList<String> keywords, ArrayList<FeatureFlags> actions) {
        this.groupId = groupId;
        this.keywords = keywords;
        this.actions = actions;
    }

    public String getGroupId() {
        return groupId;
    }

    /** Whether the keyword (case ignored) is one of the menu's keywords. */
    public boolean containsKeyword(String keyword) {
        if (keywords == null || keyword == null) return false;
        for (String k : keywords) {
            if (keyword.equalsIgnoreCase(k)) return true;
        }
        return false;
    }

    public ArrayList<FeatureFlags> getActions() {
        return actions;
    }

    public void setActions(ArrayList<FeatureFlags> actions) {
        this.actions = actions;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
