/*
 * Callback through which the presenter hands the view the complete channel list and a flag saying
 * whether another page may exist.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement;

import app.tabvideo.di.TabVideoView;

import com.jalrolix.mocha.model.tab_video.Channel;

import java.util.ArrayList;

public interface ChannelListView extends TabVideoView {

    void showChannels(ArrayList<Channel> channels, boolean hasMore);

}
