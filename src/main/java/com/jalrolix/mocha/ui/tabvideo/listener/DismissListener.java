package com.jalrolix.mocha.ui.tabvideo.listener;

/**
 * Told when the full-screen player is closed.
 */
public interface DismissListener {

    void onDismiss();
}
