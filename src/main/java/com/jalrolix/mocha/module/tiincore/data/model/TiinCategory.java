/*
 * Holds a Tiin category as Gson reads it from the server's "id", "name" and "selected" fields; it
 * is Serializable so it can travel in a Bundle or Intent.
 */
package com.jalrolix.mocha.module.tiincore.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A Tiin category: a tab of the Tiin screen when selected.
 */
public class TiinCategory implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("selected")
    private boolean selected;

    public TiinCategory() {
    }

    public TiinCategory(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * selected is the only field with a setter, so id and name stay fixed after construction.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
