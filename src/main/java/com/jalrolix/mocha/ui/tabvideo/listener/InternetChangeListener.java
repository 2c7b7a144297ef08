package com.jalrolix.mocha.ui.tabvideo.listener;

import app.tabvideo.listener.TabVideoListener;

/**
 * A screen of the video and music tabs that reloads when the device's connection changes.
 */
public interface InternetChangeListener extends TabVideoListener {
    void onInternetChanged();
}
