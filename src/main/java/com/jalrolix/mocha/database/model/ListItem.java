/*
 * Serializable row for a list: display text, a position, an int type and a payload object of any
 * kind. With no setters, the values are fixed once a constructor has run.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

public class ListItem implements Serializable {
    private CharSequence text;
    private int position;
    private int type;

    private Object payload;

    public ListItem() {

    }

    /**
     * The argument order puts payload before type.
     */
    public ListItem(CharSequence text, int position,  Object payload, int type) {
        this.text = text;
        this.position = position;
        this.type = type;
        this.payload = payload;
    }

    /**
     * Sets only the type; text and payload stay null and position stays 0.
     */
    public ListItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public Object getPayload() {
        return payload;
    }

    public CharSequence getText() {
        return text;
    }
}
