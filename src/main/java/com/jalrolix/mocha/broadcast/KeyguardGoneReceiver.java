/*
 * Forwards the device-unlock broadcast to one settable listener and ignores every other action.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the user unlocks the device (ACTION_USER_PRESENT).
 */
public class KeyguardGoneReceiver extends BroadcastReceiver {

    public interface KeyguardGoneListener {
        void onKeyguardGone();
    }

    /**
     * Holds at most one listener; setListener replaces it, and null silences the receiver.
     */
    private KeyguardGoneListener listener;

    public void setListener(KeyguardGoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && listener != null) {
            listener.onKeyguardGone();
        }
    }
}
