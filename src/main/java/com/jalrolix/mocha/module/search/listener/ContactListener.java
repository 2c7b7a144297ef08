/*
 * Extends SearchListener with callbacks for picking a Movie entry and for refreshing the contact
 * list.
 */
package com.jalrolix.mocha.module.search.listener;

import app.movie.model.Movie;

public interface ContactListener extends SearchListener {
    void onContactSelected(Movie contact);

    void onContactsRefresh();
}
