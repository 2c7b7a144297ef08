package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;

/**
 * Connectivity changes: tells the network listeners, and reconnects to the chat server when the
 * network is back.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
        NetworkUtils.notifyNetworkChanged(context);
        if (NetworkUtils.isConnected(context)) {
            ApplicationController.getInstance().reconnect();
        }
    }
}
