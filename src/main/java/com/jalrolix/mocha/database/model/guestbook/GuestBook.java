/*
 * Holds one guest book as a mutable data object that is read through getters and changed through
 * setters. Some fields have only a getter (className, imagePath, privacy) and others only a setter
 * (isGift, msisdn, status), so this class never hands those setter-only values back. GuestBookPage
 * and GuestBookSong are Serializable too, so a whole book with its pages and song can be
 * serialized in one piece.
 */
package com.jalrolix.mocha.database.model.guestbook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A guest book (memory book): its pages, song, cover and owner, as GuestBookManager reads it from the server.
 */
public class GuestBook implements Serializable {
    private String className;
    private String idMemory;
    private String imagePath;
    private String info;
    private int isGift;
    private String msisdn;
    private String name;
    private ArrayList<GuestBookPage> pages;
    private String preview;
    private int privacy;
    private GuestBookSong song;
    private int status;
    private int type;

    /**
     * Leaves every field null or zero; the caller fills it through the setters.
     */
    public GuestBook() {
    }

    public String getClassName() {
        return className;
    }

    /** The book's id is its idMemory. */
    public String getId() {
        // Returns the same field as getIdMemory, so setIdMemory changes both results.
        return idMemory;
    }

    public String getIdMemory() {
        return idMemory;
    }

    public void setIdMemory(String idMemory) {
        this.idMemory = idMemory;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIsGift(int isGift) {
        this.isGift = isGift;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, not a copy, so edits to it change the book; it is null until
     * setPages is called or the field is filled from outside.
     */
    public ArrayList<GuestBookPage> getPages() {
        return pages;
    }

    /**
     * Keeps a reference to the given list, so later changes by the caller show in the book.
     */
    public void setPages(ArrayList<GuestBookPage> pages) {
        this.pages = pages;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getPrivacy() {
        return privacy;
    }

    public GuestBookSong getSong() {
        return song;
    }

    public void setSong(GuestBookSong song) {
        this.song = song;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
