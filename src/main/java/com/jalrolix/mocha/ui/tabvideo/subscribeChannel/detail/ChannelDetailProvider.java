package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.model.tab_video.Channel;

/**
 * Supplies the fragment that lists the followed channels, and tells it when a channel changed.
 */
public interface ChannelDetailProvider {

    Fragment getFragment();

    void updateChannel(Channel channel);
}
