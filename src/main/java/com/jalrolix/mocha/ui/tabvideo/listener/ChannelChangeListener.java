package com.jalrolix.mocha.ui.tabvideo.listener;

import app.tabvideo.listener.TabVideoListener;
import com.jalrolix.mocha.model.tab_video.Channel;

/**
 * Receives channel changes through the TabVideoEventDispatcher: followed (onChannelFollowed),
 * unfollowed (onChannelUnfollowed) and changed, such as its follower count (onChannelSelected).
 */
public interface ChannelChangeListener extends TabVideoListener {

    void onChannelAdded(Channel channel);

    void onChannelRemoved(Channel channel);

    void onChannelChanged(Channel channel);
}
