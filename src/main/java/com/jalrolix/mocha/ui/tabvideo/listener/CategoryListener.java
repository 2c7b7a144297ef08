package com.jalrolix.mocha.ui.tabvideo.listener;

import app.tabvideo.listener.TabVideoListener;

/**
 * A category page of the video or movie tab, told when the user taps its tab again.
 */
public interface CategoryListener extends TabVideoListener {

    void onTabReselected(int position);
}
