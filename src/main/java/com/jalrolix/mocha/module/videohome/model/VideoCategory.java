package com.jalrolix.mocha.module.videohome.model;

import java.io.Serializable;

/**
 * A video list opened on its own screen: the category id, the list mode (1 suggested videos,
 * 2 hot videos, 3 new videos) and its title.
 */
public class VideoCategory implements Serializable {
    private final String id;
    private final int type;
    private final String name;

    public VideoCategory(String id, int type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * The hot list (mode 2) shows the category's channels above its videos.
     */
    public boolean isShowChannel() {
        return type == 2;
    }
}
