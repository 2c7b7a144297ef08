package com.jalrolix.mocha.module.newdetails.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.jalrolix.mocha.helper.NetworkUtils;

/**
 * Tells a news screen when the connection comes or goes. It registers itself for connectivity
 * changes on the screen it is made with, and stays registered until unregister().
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void onNetworkChanged(boolean isConnected);
    }

    private Context context;
    private NetworkChangeListener listener;
    /**
     * The state last told, so a repeated broadcast of the same state is not told twice. The sticky
     * broadcast delivered on registering only sets it.
     */
    private Boolean lastConnected;

    /**
     * context must be a Context that is also the NetworkChangeListener (the news activities).
     */
    public NetworkChangeReceiver(Context context) {
        this.context = context;
        if (context instanceof NetworkChangeListener) {
            listener = (NetworkChangeListener) context;
        }
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        boolean connected = NetworkUtils.isConnected(ctx);
        if (lastConnected == null) {
            lastConnected = connected;
            return;
        }
        if (lastConnected != connected) {
            lastConnected = connected;
            if (listener != null) listener.onNetworkChanged(connected);
        }
    }

    public void unregister() {
        if (context == null) return;
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
            // not registered any more
        }
        context = null;
        listener = null;
    }
}
