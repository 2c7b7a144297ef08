/*
 * Serializable pair of a text and a flag; the flag starts false and is the only value that can
 * change after construction.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

public class TextFlag implements Serializable {

    private String text;
    private boolean flagged = false;

    public TextFlag() {
    }

    public String getText() {
        return text;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public TextFlag(String text) {
        this.text = text;

    }

}
