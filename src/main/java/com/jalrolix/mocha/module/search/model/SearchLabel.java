/*
 * A serializable pair of display label and key, both filled only through setters after
 * construction.
 */
package com.jalrolix.mocha.module.search.model;

import java.io.Serializable;

public class SearchLabel implements Serializable {
    private String label;
    private String key;

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
