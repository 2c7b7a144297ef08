/*
 * Operations the fragment calls on its presenter: first load, restart from the start, next page,
 * and handling a channel tap or a follow tap with the hosting activity.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement;

import app.tabvideo.di.VideoListener;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.model.tab_video.Channel;

public interface ChannelManagementPresenter extends VideoListener {

    void loadChannels();

    void refreshChannels();

    void loadMoreChannels();

    void onChannelClick(BaseSlidingFragmentActivity activity, Channel channel);

    void onChannelFollowClick(BaseSlidingFragmentActivity activity, Channel channel);


}
