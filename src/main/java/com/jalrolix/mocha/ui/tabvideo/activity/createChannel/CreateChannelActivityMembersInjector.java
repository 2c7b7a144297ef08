/*
 * Sets each injected field of CreateChannelActivity from a given value, one static method per
 * field. The fields are package-private, so this class has to stay in their package.
 */
package com.jalrolix.mocha.ui.tabvideo.activity.createChannel;

import app.image.loader.ImageLoaderContract;
import app.tabvideo.bridge.VideoTabView;

/**
 * Fills the injected fields of CreateChannelActivity.
 */
public final class CreateChannelActivityMembersInjector {

    /**
     * Not instantiable; every method is static.
     */
    private CreateChannelActivityMembersInjector() {
    }

    public static void injectPresenter(CreateChannelActivity instance, CreateChannelPresenter presenter) {
        instance.presenter = presenter;
    }

    public static void injectVideoTabView(CreateChannelActivity instance, VideoTabView videoTabView) {
        instance.videoTabView = videoTabView;
    }

    public static void injectImageLoader(CreateChannelActivity instance, ImageLoaderContract imageLoader) {
        instance.imageLoader = imageLoader;
    }
}
