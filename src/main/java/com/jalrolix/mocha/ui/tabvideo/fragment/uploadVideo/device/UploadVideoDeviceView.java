/*
 * Callbacks a presenter uses to drive an upload-from-device screen: a category list, a progress
 * bar given a maximum and then updates, loading state, errors and messages.
 */
package com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.device;

import app.tabvideo.di.TabVideoView;

import java.util.List;

public interface UploadVideoDeviceView extends TabVideoView {
    void showCategories(List<String> categories);

    void setMaxProgress(int max);

    void updateProgress(int progress);

    void onUploadFinished();

    void showLoading();

    void hideLoading();

    void showError();

    void showMessage(String message);
}
