package com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail;

import app.tabvideo.di.TabVideoView;

import com.jalrolix.mocha.model.tab_video.Video;

import java.util.ArrayList;

/**
 * The film detail screen as its presenter drives it.
 */
public interface MovieDetailView extends TabVideoView {

    /**
     * Takes the counters and like state of a freshly loaded copy of the playing video.
     */
    void syncVideoState(Video video);

    void refreshVideoState();

    void refreshChannelInfo();

    void showEpisodes(ArrayList<Video> videos, boolean playListOpen);
}
