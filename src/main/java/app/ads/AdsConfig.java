/*
 * Reads the remote config value ENABLE_ADS and treats any nonzero value as ads being on.
 */
package app.ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class AdsConfig {

    public static boolean isAdsEnabled() {
        return getEnabledFlag() != 0;
    }

    private static long getEnabledFlag() {
        return FirebaseRemoteConfig.getInstance().getLong("ENABLE_ADS");
    }
}
