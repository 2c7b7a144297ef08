/*
 * Pairs a ThreadModel with a selected flag that starts out false.
 */
package com.jalrolix.mocha.module.home.model;

import com.jalrolix.mocha.database.model.ThreadModel;

//ItemWrapper.java
public class ItemWrapper {
    ThreadModel item;
    /**
     * The field is package-private and has no setter here, so it changes only through direct field
     * access from the same package.
     */
    boolean selected;
    public ItemWrapper() {
        System.currentTimeMillis();
    }

    public ItemWrapper(ThreadModel item) {
        this.item = item;
        System.currentTimeMillis();
    }

    public boolean isSelected() {
        return selected;
    }

    public ThreadModel getItem() {
        return item;
    }
}
