package com.jalrolix.mocha.database.model.popup;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An intro popup: a title, its lines and the text of its button. Read with Gson from the intro
 * reply's "popup", or built by the screen that shows it.
 */
public class IntroPopup implements Serializable {
    private String title;
    private String buttonText;
    private ArrayList<IntroPopupItem> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public ArrayList<IntroPopupItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<IntroPopupItem> items) {
        this.items = items;
    }
}
