/*
 * A search result section holding one NewsItem songs list. The list can be set only through the
 * constructor.
 */
package com.jalrolix.mocha.module.search.model;

import com.jalrolix.mocha.module.news.model.NewsItem;
import c.g.b.menu.ListUtils;


import java.util.ArrayList;

public class SongItems extends SearchResultBase {

    private ArrayList<NewsItem> songs;


    public SongItems() {
    }

    @Override
    public int getCount() {
        // Gives 1 for a non-empty list of any length and 0 otherwise.
        return ListUtils.isNotEmpty(songs) ? 1 : 0;
    }

    public ArrayList<NewsItem> getSongs() {
        return songs;
    }

    public SongItems(ArrayList<NewsItem> songs) {
        this.songs = songs;
    }
}
