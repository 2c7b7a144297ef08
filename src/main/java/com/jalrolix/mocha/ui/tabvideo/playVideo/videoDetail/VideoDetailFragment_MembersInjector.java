/*
 * Gives a VideoDetailFragment its presenter by writing the fragment's field directly.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail;

import dagger.MembersInjector;

public final class VideoDetailFragment_MembersInjector implements MembersInjector<VideoDetailFragment> {

    /**
     * Overwrites any presenter the fragment already held.
     */
    public static void injectPresenter(VideoDetailFragment instance, VideoDetailPresenterContract presenter) {
        instance.presenter = presenter;
    }

    @Override
    public void injectMembers(VideoDetailFragment instance) {
        // the presenter is assigned through injectPresenter
    }
}
