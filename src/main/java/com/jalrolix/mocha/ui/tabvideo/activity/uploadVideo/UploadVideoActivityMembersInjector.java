/*
 * Sets the videoService and videoTabView fields of UploadVideoActivity, one static method each.
 * The fields are package-private, so this class has to share their package.
 */
package com.jalrolix.mocha.ui.tabvideo.activity.uploadVideo;

import app.tabvideo.bridge.VideoTabView;
import app.video.service.VideoService2;

/**
 * Fills the injected fields of UploadVideoActivity.
 */
public final class UploadVideoActivityMembersInjector {

    private UploadVideoActivityMembersInjector() {
    }

    public static void injectVideoService(UploadVideoActivity instance, VideoService2 videoService) {
        instance.videoService = videoService;
    }

    public static void injectVideoTabView(UploadVideoActivity instance, VideoTabView videoTabView) {
        instance.videoTabView = videoTabView;
    }
}
