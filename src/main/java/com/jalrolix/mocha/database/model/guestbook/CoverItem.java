package com.jalrolix.mocha.database.model.guestbook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A cover picture a guest book can use.
 */
public class CoverItem implements Serializable {
    private int id;
    private String imagePath;

    public int getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }
}
