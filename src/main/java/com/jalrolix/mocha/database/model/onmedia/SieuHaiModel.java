package com.jalrolix.mocha.database.model.onmedia;

import java.io.Serializable;

/**
 * A short clip of the OnMedia "sieu hai" list: its id, name and text, the video URL (original
 * path), the cover, when it was made, its page link and whether it was viewed (-1 unknown).
 */
public class SieuHaiModel implements Serializable {
    private long id;
    private String name;
    private String description;
    private String videoUrl;
    private String imageUrl;
    private String createdTime;
    private String link;
    private long isView;

    public SieuHaiModel(long id, String name, String description, String videoUrl, String imageUrl,
                        String createdTime, String link, long isView) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.videoUrl = videoUrl;
        this.imageUrl = imageUrl;
        this.createdTime = createdTime;
        this.link = link;
        this.isView = isView;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
