package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A document file picked to be sent in a chat.
 */
public class DocumentItem implements Serializable {
    private String path;

    public DocumentItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
