/*
 * Declares channel operations: listing channels, getting statistics and details by channel id,
 * setting follow state and updating a channel. The newer methods report through DataListener,
 * while the deprecated loader, details and update use ChannelCallback.
 */
package app.video.channel;

import api.request.DataListener;

import app.video.callback.ChannelCallback;

import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.ChannelStatistical;

public interface ChannelApi {
    void loadChannels(DataListener<Channel> listener);

    @Deprecated
    void loadChannelsOld(ChannelCallback callback);

    void getChannelStatistical(String idChannel, DataListener<ChannelStatistical> listener);

    void getChannelDetail(String idChannel, ChannelCallback callback);

    void setFollowed(String channelId, boolean followed);

    void updateChannel(boolean b, Channel newChannel, ChannelCallback callback);
}
