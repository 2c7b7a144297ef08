/*
 * Reports a channel lookup as one channel, no channels, or an error.
 */
package app.video.callback;

import com.jalrolix.mocha.model.tab_video.Channel;

public interface ChannelCallback {

    void onChannel(Channel mCurrentChannel);

    void onNoChannels();

    void onError(String message);
}
