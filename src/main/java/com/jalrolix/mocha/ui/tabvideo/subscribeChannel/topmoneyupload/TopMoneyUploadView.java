/*
 * What the ranking screen shows: the whole list so far with a more-pages flag, or a load error.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload;

import app.tabvideo.di.TabVideoView;

import com.jalrolix.mocha.model.tab_video.VideoRevenue;

import java.util.ArrayList;

public interface TopMoneyUploadView extends TabVideoView {

    void showRevenues(ArrayList<VideoRevenue> revenues, boolean hasMore);

    void showError();
}
