package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * An entry of the server-given "more" menu: a title and the value (link) it opens.
 */
public class MenuEntry implements Serializable {
    private String extra;
    private String title;
    private String value;

    public String getExtra() {
        return extra;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
