package com.jalrolix.mocha.helper;

import android.os.Build;

/** Checks of the Android version the device runs. */
public final class AndroidVersionHelper {
    private AndroidVersionHelper() {
    }

    /** Android 7 (N) or later: runtime connectivity receivers, direct reply in notifications. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean supportsTranslucentStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
