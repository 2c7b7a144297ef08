package com.jalrolix.mocha.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.listener.OnToggleListener;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Connectivity checks and the listeners told when the connectivity changes. */
public final class NetworkUtils {
    public static final String TYPE_WIFI = "WIFI";
    public static final String TYPE_MOBILE = "MOBILE";
    public static final String TYPE_NONE = "NONE";

    /** A screen that shows or hides its "no connection" bar. */
    public interface NetworkListener {
        void onConnectivityChanged();
    }

    private static NetworkListener listener;
    private static final List<OnToggleListener> toggleListeners = new CopyOnWriteArrayList<>();

    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True when a network is connected (or connecting). */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /** "WIFI", "MOBILE" or "NONE", as written into the logs. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnectedOrConnecting()) return TYPE_NONE;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    /** The ConnectivityManager type of the active network (0 = mobile, 1 = wifi); -1 when offline. */
    public static int getConnectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnectedOrConnecting()) return -1;
        return info.getType();
    }

    /** The device's IP address (IPv4 or IPv6) on its first non-loopback interface; "" when none. */
    public static String getConnectionInfo(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLoopbackAddress()) continue;
                    boolean isV4 = address instanceof Inet4Address;
                    if (useIPv4 == isV4) {
                        String host = address.getHostAddress();
                        int scope = host.indexOf('%');
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (Exception e) {
            // no interface readable
        }
        return "";
    }

    /** The open chat screen's listener; null clears it. */
    public static void setListener(NetworkListener networkListener) {
        listener = networkListener;
    }

    public static void addOnToggleListener(OnToggleListener toggleListener) {
        if (toggleListener != null && !toggleListeners.contains(toggleListener)) {
            toggleListeners.add(toggleListener);
        }
    }

    /** Called by the connectivity receiver: tells the screen and the toggle listeners. */
    public static void notifyNetworkChanged(Context context) {
        boolean connected = isConnected(context);
        int type = getConnectionType(context);
        NetworkListener current = listener;
        if (current != null) current.onConnectivityChanged();
        for (OnToggleListener toggleListener : toggleListeners) {
            toggleListener.onToggle(connected, type);
        }
    }
}
