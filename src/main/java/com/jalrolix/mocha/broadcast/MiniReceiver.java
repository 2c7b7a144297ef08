package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrolix.mocha.app.ApplicationController;

/**
 * Screen on: checks the chat connection again, since it may have dropped while the screen was
 * off.
 */
public class MiniReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            ApplicationController.getInstance().reconnectWhenDataReady();
        }
    }
}
