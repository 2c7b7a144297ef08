/*
 * Opens a video for the player screen. The view is first counted through dataRepository. A video
 * that already has a path or a link is then shown at once, and any other is first filled in by
 * loadVideoDetail.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo;

import android.text.TextUtils;

import api.request.DataListener;
import app.tabvideo.di.BaseVideoPresenter;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Video;

public class VideoPlayerPresenterImpl extends BaseVideoPresenter<VideoPlayerView> implements VideoPlayerPresenter {

    public VideoPlayerPresenterImpl(VideoPlayerView view, ApplicationController application) {
        super(view, application);
    }

    @Override
    public void openVideo(final Video video) {
        if (video == null) return;
        dataRepository.playVideo(video);
        boolean known = !TextUtils.isEmpty(video.getOriginalPath()) || !TextUtils.isEmpty(video.getLink());
        if (known) {
            if (view != null) view.showVideo(video);
            return;
        }
        // Whatever the load gives, the view still gets a video: the loaded copy, or the original
        // when the data is null or the load fails.
        dataRepository.loadVideoDetail(video, new DataListener<Video>() {
            @Override
            public void onData(String tag, Video data) {
                if (view != null) view.showVideo(data != null ? data : video);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(String s) {
                if (view != null) view.showVideo(video);
            }
        });
    }
}
