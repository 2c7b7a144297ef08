/*
 * Sets the fragment's presenter field through injectPresenter; injectMembers assigns nothing, so
 * the field stays null unless that static method is called.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement;

import dagger.MembersInjector;

public final class ChannelManagementFragmentMembersInjector implements MembersInjector<ChannelManagementFragment> {

    public static void injectPresenter(ChannelManagementFragment instance, ChannelManagementPresenter presenter) {
        instance.presenter = presenter;
    }

  @Override
  public void injectMembers(ChannelManagementFragment instance) {
    // the fields are assigned through the inject methods above
  }
}
