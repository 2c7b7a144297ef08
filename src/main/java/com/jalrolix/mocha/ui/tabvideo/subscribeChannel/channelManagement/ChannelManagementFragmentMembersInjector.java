package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement;

/**
 * Writes the package-private presenter field that the fragment uses for every load.
 */
public final class ChannelManagementFragmentMembersInjector implements d.b_2<ChannelManagementFragment> {

    public static void injectPresenter(ChannelManagementFragment instance, ChannelManagementPresenter presenter) {
        instance.presenter = presenter;
    }

}
