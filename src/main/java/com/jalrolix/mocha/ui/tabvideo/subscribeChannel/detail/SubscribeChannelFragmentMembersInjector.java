/*
 * Sets the presenter field of a SubscribeChannelFragment to the given presenter, the one member it
 * fills.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail;

/**
 * Fills the injected fields of SubscribeChannelFragment.
 */
public final class SubscribeChannelFragmentMembersInjector {

    private SubscribeChannelFragmentMembersInjector() {
    }

    public static void injectPresenter(SubscribeChannelFragment instance, SubscribeChannelPresenter presenter) {
        instance.presenter = presenter;
    }
}
