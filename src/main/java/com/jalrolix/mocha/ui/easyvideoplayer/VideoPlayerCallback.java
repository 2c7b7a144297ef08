/*
 * Listener through which EasyVideoPlayer reports playback events; most methods receive the player
 * instance, while buffer progress, playback start and completion, and fullscreen and
 * controls-visibility changes pass only a value or nothing.
 */
package com.jalrolix.mocha.ui.easyvideoplayer;

public interface VideoPlayerCallback {
    void onPlayerBuffering(EasyVideoPlayer player);

    void onBufferProgress(int progress);

    void onPlayerRetry(EasyVideoPlayer player);

    void onPlayerSubmit(EasyVideoPlayer player);

    void onPlayerPrepared(EasyVideoPlayer player);

    void onPlaybackStarted();

    void onPlayerPaused(EasyVideoPlayer player);

    void onPlayerResumed(EasyVideoPlayer player);

    void onPlayerStopped(EasyVideoPlayer player);

    void onPlayerError(EasyVideoPlayer player, Exception errorMessage);

    void onPlaybackCompleted();

    void onPlayerPreparing(EasyVideoPlayer player);

    void onFullscreenChanged(boolean isFullscreen);

    void onControlsVisibilityChanged(boolean shown);
}
