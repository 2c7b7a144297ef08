/*
 * Holds a page background's picture paths and its width and height. The copy constructor gives a
 * page its own instance, so resizing one page's background leaves the source unchanged.
 */
package com.jalrolix.mocha.database.model.guestbook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The background of a guest-book page: picture and its size in page units.
 */
public class GuestBookBackground implements Serializable {
    private String backgroundPath;
    private float height;
    private String imagePath;
    private String path;

    public GuestBookBackground() {
    }

    /**
     * Copies backgroundPath, imagePath, width and height but not path, which stays null. A null
     * other gives an empty background, as the no-arg constructor does.
     */
    public GuestBookBackground(GuestBookBackground other) {
        if (other == null) return;
        this.backgroundPath = other.backgroundPath;
        this.imagePath = other.imagePath;
        this.width = other.width;
        this.height = other.height;
    }

    /**
     * Declared after the constructors; Java allows that, because fields are members and not local
     * variables.
     */
    private float width;

    public float getWidth() {
        return width;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getPath() {
        return path;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
