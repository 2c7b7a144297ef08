package com.jalrolix.mocha.ui.tabvideo.playVideo;

import app.tabvideo.di.TabVideoView;

import com.jalrolix.mocha.model.tab_video.Video;

/**
 * The player screen as its presenter drives it.
 */
public interface VideoPlayerView extends TabVideoView {

    /**
     * Shows the video: its film screen for a film (or a film episode), else its detail screen.
     */
    void showVideo(Video video);
}
