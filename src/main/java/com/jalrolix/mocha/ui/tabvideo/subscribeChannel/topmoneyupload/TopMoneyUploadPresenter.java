/*
 * Adds a paging load of the revenue ranking to VideoListener.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.topmoneyupload;

import app.tabvideo.di.VideoListener;

public interface TopMoneyUploadPresenter extends VideoListener {

    void loadRevenues(boolean more);
}
