/*
 * A contact search result with an untyped items list and a Contact list, each counted as its own
 * section.
 */
package com.jalrolix.mocha.module.search.model;

import c.g.b.menu.ListUtils;

import com.jalrolix.mocha.database.model.Contact;

import java.util.ArrayList;

public class ContactSearchItems extends SearchResultBase {
    private ArrayList<Contact> contacts;
    private ArrayList<Object> items;

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    // Number of non-empty sections
    @Override
    public int getCount() {
        // Each non-empty list adds one, so the result is 0, 1 or 2; for example, 5 items and no
        // contacts give 1.
        int size = 0;
        if (ListUtils.isNotEmpty(items))
            size++;
        if (ListUtils.isNotEmpty(contacts))
            size++;
        return size;
    }
}
