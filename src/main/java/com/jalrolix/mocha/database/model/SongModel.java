/*
 * Serializable description of one song: name, album, singer, size, id, media URL, favorite flag,
 * duration and a search form of the name. Both the five-argument constructor and setName derive
 * the search name from the name through TextHelper.toSearchText, so the two stay in step. A later
 * setSearchName call can store a different value.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import com.jalrolix.mocha.helper.TextHelper;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class structure, so changing the
 * members makes earlier serialized songs unreadable.
 */
@SuppressWarnings("serial")
public class SongModel implements Serializable {

    private String name;
    private String album;
    private String singer;
    private long size;
    private long id;
    private String mediaUrl;
    private boolean favorite = false;
    private String searchName;
    private int duration;

    public SongModel() {
    }

    /**
     * Computes the search name right away; id, mediaUrl and duration keep their defaults of 0,
     * null and 0 until set.
     */
    public SongModel(String name, String url, String album, String singer,
                     long size) {
        this.name = name;
        this.searchName = TextHelper.toSearchText(name);
        this.album = album;
        this.singer = singer;
        this.size = size;
    }


    public String getSearchName() {
        return searchName;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setName(String name) {
        this.name = name;
        this.searchName = TextHelper.toSearchText(name);
    }

    public String getName() {
        return name;
    }

    public String getAlbum() {
        return album;
    }

    public String getSinger() {
        // Null and empty singers both fall back to the fixed label, so this never returns empty
        // text; toString prints the raw field instead.
        if (!TextUtils.isEmpty(singer)) {
            return singer;
        } else {
            return "Various artists";
        }
    }

    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public String toString() {
        return "Name: " + name + "\nSinger: " + singer + "\nsize : " + size
                + "\nmedia_url: " + mediaUrl + "\nid: " + id
                + "\n";
    }

    /**
     * Takes an int and widens it into the long field, so a size above Integer.MAX_VALUE cannot be
     * passed here; the constructor accepts a long.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    // Has no effect.
    public void setUrl(String url) {
    }

    /**
     * Stores the value as given, without toSearchText, and the next setName overwrites it.
     */
    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    /** Seconds; 0 when unknown. */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
