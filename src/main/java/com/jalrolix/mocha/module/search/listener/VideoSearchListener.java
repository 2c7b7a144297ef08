/*
 * Extends SearchListener with selection callbacks for a Video or a Channel, plus separate
 * callbacks for when there are no channels and no videos.
 */
package com.jalrolix.mocha.module.search.listener;

import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;

public interface VideoSearchListener extends SearchListener {
    void onVideoSelected(Video video);

    void onChannelSelected(Channel channel);

    void onChannelsEmpty();

    void onVideosEmpty();
}
