/*
 * Callbacks UploadVideoYoutubePresenter uses to tell the link upload screen about loading, success
 * and messages.
 */
package com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.youtubes;

import app.tabvideo.di.TabVideoView;

public interface UploadVideoYoutubeView extends TabVideoView {
    void showLoading();

    void onUploadSuccess();

    void showMessage(String message);
}
