/*
 * Contract for a tab-video event bus: listeners register and unregister, and video, channel,
 * page-change and refresh events are broadcast to them. TabVideoListenerHub implements it by
 * routing each event to the listeners of a matching subtype.
 */
package app.tabvideo.listener;

import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;

public interface TabVideoEventDispatcher {
    void addListener(TabVideoListener listener);
    void removeListener(TabVideoListener listener);

    void onVideoDetail(Video video);
    void onVideoSelected(Video video);
    void onVideoRemoved(Video video);
    void onVideoPlayed(Video video);

    void onChannelSelected(Channel channel);
    void onChannelUnfollowed(Channel channel);
    void onChannelFollowed(Channel channel);

    void notifyPageChanged(int currentTab, int position);

    void notifyRefresh();
}
