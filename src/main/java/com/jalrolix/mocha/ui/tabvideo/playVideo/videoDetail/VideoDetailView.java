/*
 * Receives the full row list, plus whether more related videos can be loaded.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail;

import app.tabvideo.di.TabVideoView;

import com.jalrolix.mocha.ui.tabvideo.TabVideoAdapter;

import java.util.ArrayList;

public interface VideoDetailView extends TabVideoView {
    public void showItems(ArrayList<TabVideoAdapter.ItemObject> items, boolean updatedMore);
}
