package com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.model.tab_video.Video;

/**
 * Playing another film from the film screen.
 */
public interface MovieDetailListener {
    /**
     * Plays the film, after a rewarded ad when one is ready.
     */
    void playVideoWithAd(@NonNull Video video);
}
