/*
 * Holds a template's pages and song with getters only. No constructor or setter sets them, so a
 * new instance has both fields null.
 */
package com.jalrolix.mocha.database.model.guestbook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A guest-book template: its pages and song.
 */
public class GuestBookTemplateDetail implements Serializable {
    private ArrayList<GuestBookPage> pages;
    private GuestBookSong song;

    public ArrayList<GuestBookPage> getPages() {
        return pages;
    }

    public GuestBookSong getSong() {
        return song;
    }
}
