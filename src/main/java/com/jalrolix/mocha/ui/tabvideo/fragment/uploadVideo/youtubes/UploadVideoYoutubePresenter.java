/*
 * Presenter for the link upload screen. It casts the given TabVideoView to UploadVideoYoutubeView
 * and receives VideoCallback results. A video list is turned into onUploadSuccess on the view, and
 * an error message is passed to showMessage.
 */
package com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.youtubes;

import app.tabvideo.di.TabVideoView;
import app.video.callback.VideoCallback;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Video;

import java.util.ArrayList;

public class UploadVideoYoutubePresenter implements UploadVideoYoutubeContract, VideoCallback {

    private UploadVideoYoutubeView view;

    public UploadVideoYoutubePresenter(ApplicationController application, TabVideoView tabVideoView) {
        // Throws ClassCastException unless the passed view implements UploadVideoYoutubeView.
        view = (UploadVideoYoutubeView) tabVideoView;
        application.getAppComponent().analytics();
        application.getAppComponent().client();
    }

    @Override
    public void onVideos(ArrayList<Video> pagingOnMedia) {
        // view is assigned only in the constructor, so it is null here only if the constructor was
        // given null.
        if (view == null)
            return;
        view.showLoading();
        view.onUploadSuccess();
    }

    @Override
    public void onError(String message) {
        view.showLoading();
        view.showMessage(message);
    }

    @Override
    public void onEmpty() {

    }
}
