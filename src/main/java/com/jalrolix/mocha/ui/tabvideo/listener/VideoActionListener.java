package com.jalrolix.mocha.ui.tabvideo.listener;

import app.tabvideo.listener.TabVideoListener;
import com.jalrolix.mocha.model.tab_video.Video;

/**
 * Receives changes to a video's state made anywhere in the app, through the TabVideoEventDispatcher
 * (onVideoDetail, onVideoSelected, onVideoRemoved, onVideoPlayed in that order).
 */
public interface VideoActionListener extends TabVideoListener {

    void onWatchLaterChanged(Video video);

    void onSaveChanged(Video video);

    void onLikeChanged(Video video);

    void onCommentChanged(Video video);
}
