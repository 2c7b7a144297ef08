/*
 * A search result section holding one Movie list, counted as a single section.
 */
package com.jalrolix.mocha.module.search.model;

import app.movie.model.Movie;

import c.g.b.menu.ListUtils;

import java.util.ArrayList;

public class ContactItems extends SearchResultBase{

    private ArrayList<Movie> contacts;


    public ContactItems() {
    }

    @Override
    public int getCount() {
        // Counts the section, not the entries: 3 movies give 1, and an empty list gives 0.
        return ListUtils.isNotEmpty(contacts) ? 1 : 0;
    }

    public ArrayList<Movie> getContacts() {
        return contacts;
    }

    public ContactItems(ArrayList<Movie> contacts) {
        this.contacts = contacts;
    }
}
