package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrolix.mocha.app.ApplicationController;

/**
 * The "decline" button of the incoming-call notification: declines the ringing call.
 */
public class DeclineCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ApplicationController.getInstance().getCallManager().declineCall(false);
    }
}
