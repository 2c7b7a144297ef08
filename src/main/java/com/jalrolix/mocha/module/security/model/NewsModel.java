package com.jalrolix.mocha.module.security.model;

import java.io.Serializable;

/**
 * A security news item; image is a Base64-encoded picture.
 */
public class NewsModel implements Serializable {
    private String title;
    private String shortContent;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getShortContent() {
        return shortContent;
    }

    public String getImage() {
        return image;
    }
}
