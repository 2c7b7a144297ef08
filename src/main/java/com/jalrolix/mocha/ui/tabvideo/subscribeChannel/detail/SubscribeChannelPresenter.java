/*
 * The calls the followed-channels screen makes: load the list, open a channel, report a follow
 * change; it also extends VideoListener.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail;

import app.tabvideo.di.VideoListener;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.model.tab_video.Channel;

public interface SubscribeChannelPresenter extends VideoListener {

    void loadChannels();

    void openChannel(BaseSlidingFragmentActivity activity, Channel channel);

    void followChannel(Channel channel);
}
