/*
 * Static setters that write each provider into the activity's package-visible fields.
 * injectMembers assigns nothing, so a field stays null unless its static method is called.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel;

import dagger.MembersInjector;

import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement.FragmentProvider;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.ChannelDetailProvider;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload.TopMoneyUploadProvider;

public final class SubscribeChannelActivityMembersInjector implements MembersInjector<SubscribeChannelActivity> {

    /**
     * Writes straight to the field, so the field must stay non-private for this assignment to
     * compile.
     */
    public static void injectDetailProvider(
            SubscribeChannelActivity instance, ChannelDetailProvider detailProvider) {
        instance.detailProvider = detailProvider;
    }

    public static void injectChannelManagementProvider(SubscribeChannelActivity instance,
                                                       FragmentProvider channelManagementProvider) {
        instance.channelManagementProvider = channelManagementProvider;
    }

    public static void injectTopMoneyUploadProvider(SubscribeChannelActivity instance,
                                                    TopMoneyUploadProvider topMoneyUploadProvider) {
        instance.topMoneyUploadProvider = topMoneyUploadProvider;
    }

  @Override
  public void injectMembers(SubscribeChannelActivity instance) {
    // the fields are assigned through the inject methods above
  }
}
