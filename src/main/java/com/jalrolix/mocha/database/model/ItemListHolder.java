/*
 * Wraps a copy-on-write list of MediaItem so it travels as one Serializable object; the list
 * reference is stored and returned unchanged.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

public class ItemListHolder implements Serializable {
    private CopyOnWriteArrayList<MediaItem> items;

    public ItemListHolder(CopyOnWriteArrayList<MediaItem> items) {
        this.items = items;
    }

    public CopyOnWriteArrayList<MediaItem> getItems() {
        return items;
    }
}
