/*
 * Maps the screen on and off broadcasts to the two callbacks of one LifecycleCallback listener.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.listener.LifecycleCallback;

/**
 * Tells its listener when the screen turns on (onInitialized) and off (onReleased).
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * Single listener; setListener replaces it, and until one is set every broadcast is ignored.
     */
    private LifecycleCallback listener;

    public void setListener(LifecycleCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || listener == null) return;
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onInitialized();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onReleased();
        }
    }
}
