/*
 * Holds one discovery video's picture URL, video URL and type, which are read through getters.
 * Position has only a setter.
 */
package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video of the discovery list: its picture, video link and type.
 */
public class ContentDiscovery implements Serializable {
    private String imageUrl;
    private int position;
    private String videoType;
    private String videoUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
