package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * An operator prefix that was renumbered: numbers starting with the old prefix now start with
 * the new one.
 */
public class PrefixModel implements Serializable {
    private String oldPrefix;
    private String newPrefix;

    public PrefixModel(String oldPrefix, String newPrefix) {
        this.oldPrefix = oldPrefix;
        this.newPrefix = newPrefix;
    }

    public String getOldPrefix() {
        return oldPrefix;
    }

    public String getNewPrefix() {
        return newPrefix;
    }
}
