package com.jalrolix.mocha.module.videohome.listener;

import com.jalrolix.mocha.module.videohome.model.VideoFeedItem;

/**
 * Taps on the rows of a video feed page. The item is the row's VideoFeedItem, or the Video or
 * Channel tapped inside a horizontal list.
 */
public interface VideoItemActionListener {

    void onFeedItemClick(Object item, int position);

    void onHeaderClick(VideoFeedItem item, int position);

    void onVideoOptions(Object item, int position);

    void onChannelOptions(Object item, int position);

    void onChannelSubscribe(Object item, int position);

    void onVideoChannelClick(Object item, int position);

    void onSaveClick(Object item, int position);
}
