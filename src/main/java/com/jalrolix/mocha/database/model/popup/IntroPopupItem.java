package com.jalrolix.mocha.database.model.popup;

import java.io.Serializable;

/**
 * One line of an intro popup: its text and its icon (a drawable resource, 0 for none).
 */
public class IntroPopupItem implements Serializable {
    private String content;
    private int icon;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
