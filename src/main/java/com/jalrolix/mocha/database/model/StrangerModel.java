package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A place the stranger search can be filtered by: its name and the address shown for it.
 */
public class StrangerModel implements Serializable {
    private String id;
    private String name;
    private String address;
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
