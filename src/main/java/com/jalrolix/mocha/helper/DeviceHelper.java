package com.jalrolix.mocha.helper;

import android.content.Context;
import android.content.pm.PackageInfo;

/** Facts about this device and install that signed requests carry (stranger lists). */
public final class DeviceHelper {
    /** The platform code of this client (Android). */
    private static final int PLATFORM_ANDROID = 1;
    private static DeviceHelper instance;
    private final Context context;

    private DeviceHelper(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized DeviceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceHelper(context);
        }
        return instance;
    }

    /** The app's version code; 0 when the package can't be read. */
    @SuppressWarnings("deprecation")
    public int getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getDeviceId() {
        return DeviceUtils.getDeviceIdCompat(context);
    }

    /** The connection type (0 mobile, 1 wifi, -1 offline). */
    public int getNetworkType() {
        return NetworkUtils.getConnectionType(context);
    }

    public int getPlatform() {
        return PLATFORM_ANDROID;
    }
}
