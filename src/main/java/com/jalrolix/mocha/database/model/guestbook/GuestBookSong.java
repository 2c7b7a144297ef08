/*
 * Holds a song's name, cover picture URL and stream URL. It has getters only and no constructor of
 * its own, so a new instance has all three fields null.
 */
package com.jalrolix.mocha.database.model.guestbook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The song played with a guest book.
 */
public class GuestBookSong implements Serializable {
    private String imageUrl;
    private String name;
    private String url;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
