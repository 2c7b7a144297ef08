package com.jalrolix.mocha.ui.tabvideo.fragment.uploadVideo.device;

import app.video.service.VideoService2;

/**
 * Fills the injected fields of UploadVideoDeviceFragment.
 */
public final class UploadVideoDeviceFragmentMembersInjector {

    private UploadVideoDeviceFragmentMembersInjector() {
    }

    public static void injectPresenter(UploadVideoDeviceFragment instance, UploadVideoDevicePresenter presenter) {
        instance.presenter = presenter;
    }

    public static void injectVideoService(UploadVideoDeviceFragment instance, VideoService2 videoService) {
        instance.videoService = videoService;
    }
}
