package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail;

import app.tabvideo.di.TabVideoView;

import com.jalrolix.mocha.model.tab_video.Channel;

import java.util.ArrayList;

/**
 * The followed-channels screen as its presenter drives it.
 */
public interface SubscribeChannelView extends TabVideoView {

    void showChannels(ArrayList<Channel> channels);

    void showError();
}
