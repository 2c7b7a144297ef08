/*
 * Serializable pair of a string key and value. It is built either empty and filled through
 * setters, or in one step by the two-argument constructor.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

public class KeyValue implements Serializable {

    private String key;
    private String value;

    /**
     * Leaves key and value null until the setters run.
     */
    public KeyValue() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Has no effect.
    public void setId(long id) {
    }
}
