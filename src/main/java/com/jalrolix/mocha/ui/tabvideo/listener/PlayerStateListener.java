package com.jalrolix.mocha.ui.tabvideo.listener;

/**
 * Told when the full-screen player starts or pauses playback.
 */
public interface PlayerStateListener {

    void onPlayStateChanged(boolean playWhenReady);
}
