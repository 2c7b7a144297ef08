package com.jalrolix.mocha.module.content.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A block of an article body: its kind (1 text, 2 image, 3 video), its content (the text, or for
 * an image block the image url) and its media (a video or an image) by link and image path.
 */
public class ContentBlock implements Serializable {
    @SerializedName("type")
    private int type;
    @SerializedName("content")
    private String content;
    @SerializedName("link")
    private String link;
    @SerializedName("imagePath")
    private String imagePath;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getImagePath() {
        return imagePath;
    }
}
