package com.jalrolix.mocha.module.movie.listener;

/**
 * Taps on the films of a movie category page. The entry is a Movie, a LastViewed, a MovieItem or,
 * for a box's "view all", its Category2.
 */
public interface CategoryDetailEventHandler {

    void onItemPlay(Object entry, int secId);

    void onItemOpen(Object entry, int secId);

    void onItemLongClick(Object entry, int secId);

    void onItemAltClick(Object entry, int secId);

    void onItemUnlike(Object entry, int secId);
}
