/*
 * Holds one quality option of a video, a key and a stream path read by Gson. It has no equals, so
 * options are compared as objects.
 */
package com.jalrolix.mocha.model.tab_video;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One quality of a video: its label key and stream path.
 */
public class Resolution implements Serializable {
    @SerializedName("key")
    private String key;
    @SerializedName("videoPath")
    private String videoPath;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

}
