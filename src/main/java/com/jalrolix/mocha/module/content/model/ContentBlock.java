package com.jalrolix.mocha.module.content.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A block of an article body: its media (a video or an image) by link and image path.
 */
public class ContentBlock implements Serializable {
    @SerializedName("link")
    private String link;
    @SerializedName("imagePath")
    private String imagePath;

    public String getLink() {
        return link;
    }

    public String getImagePath() {
        return imagePath;
    }
}
