package com.jalrolix.mocha.database.model.guestbook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sticker of the guest-book editor: its picture and size.
 */
public class EmoSticker implements Serializable {
    private int height;
    private String path;
    private int width;

    public int getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }
}
