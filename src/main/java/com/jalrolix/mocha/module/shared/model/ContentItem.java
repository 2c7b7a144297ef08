package com.jalrolix.mocha.module.shared.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A category the user can pick for the news tab (the list cached under "list_category_v5").
 */
public class ContentItem implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
