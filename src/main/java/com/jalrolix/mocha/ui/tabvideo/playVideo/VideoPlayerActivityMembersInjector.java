/*
 * Sets the package-private presenter field of VideoPlayerActivity. The class has only this static
 * method and cannot be instantiated.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo;

/**
 * Fills the injected fields of VideoPlayerActivity.
 */
public final class VideoPlayerActivityMembersInjector {

    private VideoPlayerActivityMembersInjector() {
    }

    public static void injectPresenter(VideoPlayerActivity instance, VideoPlayerPresenter presenter) {
        instance.presenter = presenter;
    }
}
