package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A section of a contact list, for its fast-scroll index: the section's title (e.g. "A") and the
 * index of its first row in the list.
 */
public class SharedModel implements Serializable {
    private final String name;
    private final int position;

    public SharedModel(String name, int position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }
}
