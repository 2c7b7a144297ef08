package com.jalrolix.mocha.module.search.model;

import c.g.b.menu.ListUtils;

import com.jalrolix.mocha.module.music.song.model.SongItem;

import java.util.ArrayList;

/**
 * Whole SongItem list counts as one section; getCount yields 0 or 1.
 */
public class SongItems extends SearchResultBase {

    private ArrayList<SongItem> songs;


    public SongItems() {
    }

    @Override
    public int getCount() {
        return ListUtils.isNotEmpty(songs) ? 1 : 0;
    }

    public ArrayList<SongItem> getSongs() {
        return songs;
    }

    /**
     * Keeps the given list itself; a null list gives a count of 0.
     */
    public SongItems(ArrayList<SongItem> songs) {
        this.songs = songs;
    }
}
