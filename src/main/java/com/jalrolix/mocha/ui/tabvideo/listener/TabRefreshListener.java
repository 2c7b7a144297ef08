package com.jalrolix.mocha.ui.tabvideo.listener;

import app.tabvideo.listener.TabVideoListener;

/**
 * A video tab screen that reloads its content when the tab asks all screens to refresh.
 */
public interface TabRefreshListener extends TabVideoListener {

    void onRefresh();
}
