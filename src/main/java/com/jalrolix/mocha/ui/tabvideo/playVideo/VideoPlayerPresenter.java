package com.jalrolix.mocha.ui.tabvideo.playVideo;

import app.tabvideo.di.VideoListener;

import com.jalrolix.mocha.model.tab_video.Video;

public interface VideoPlayerPresenter extends VideoListener {

    /**
     * Shows the video at once and counts its view; a video known only by its id is loaded first.
     */
    void openVideo(Video video);
}
