/*
 * Tracks one video feed while it plays by itself in a list. It records the feed, the view holder
 * showing it now, the play position and total length, whether the user paused it, and which
 * view-log stages (play, 5 s, 30 s) are marked. holder is transient, so a copy rebuilt from
 * serialized form has no holder, and bindHolder must be called again before getHolder is used.
 * updateMediaUrl passes a new stream URL on to the feed's content.
 */
package com.jalrolix.mocha.database.model.onmedia;

import com.jalrolix.mocha.holder.onmedia.AutoPlayVideoHolder;

import java.io.Serializable;

/**
 * A video feed in the auto-playing list: the feed, the holder showing it, its play position and which view logs were sent.
 */
public class AutoPlayVideoModel implements Serializable {
    private int currentDuration;
    /**
     * The log flags are set and cleared only by callers through the setters; nothing in this class
     * changes them itself.
     */
    private boolean log30s;
    private boolean log5s;
    private boolean logPlay;
    private int totalDuration;
    private boolean userPause;

    private FeedModelOnMedia onMediaModel;
    /**
     * Transient, so serialization leaves it out and a restored model returns null from getHolder.
     */
    private transient AutoPlayVideoHolder holder;
    private int videoWidth;
    private int videoHeight;

    /**
     * The holder, sizes, durations and flags start at null, zero or false.
     */
    public AutoPlayVideoModel(FeedModelOnMedia onMediaModel) {
        this.onMediaModel = onMediaModel;
    }

    public FeedModelOnMedia getOnMediaModel() {
        return onMediaModel;
    }

    /**
     * Replaces any holder bound before; passing null unbinds it.
     */
    public void bindHolder(AutoPlayVideoHolder holder) {
        this.holder = holder;
    }

    public AutoPlayVideoHolder getHolder() {
        return holder;
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    /**
     * No check against totalDuration, so the position can be set past the end.
     */
    public void setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
    }

    public boolean isLog30s() {
        return log30s;
    }

    public void setLog30s(boolean log30s) {
        this.log30s = log30s;
    }

    public boolean isLog5s() {
        return log5s;
    }

    public void setLog5s(boolean log5s) {
        this.log5s = log5s;
    }

    public boolean isLogPlay() {
        return logPlay;
    }

    public void setLogPlay(boolean logPlay) {
        this.logPlay = logPlay;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public boolean isUserPause() {
        return userPause;
    }

    public void setUserPause(boolean userPause) {
        this.userPause = userPause;
    }

    /** A fresh stream URL for the feed's video. */
    public void updateMediaUrl(String mediaUrl) {
        // Does nothing when the feed or its content is null, so the new URL is dropped without any
        // error.
        if (onMediaModel != null && onMediaModel.getFeedContent() != null) {
            onMediaModel.getFeedContent().setMediaUrl(mediaUrl);
        }
    }
}
