package com.jalrolix.mocha.firebase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalrolix.mocha.app.ApplicationController;

/**
 * The remote feature switch, read from Firebase Remote Config. It is on only when the remote value
 * is 1, so without a fetched config the feature stays off.
 */
public class FeatureFlags {
    private static final String KEY_FEATURE_ENABLED = "feature_enabled";
    private static FeatureFlags instance;

    private final FirebaseRemoteConfig remoteConfig;

    private FeatureFlags() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /**
     * Sets the flags up once; later calls keep the first instance.
     */
    public static synchronized void initialize() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
    }

    public static synchronized FeatureFlags getInstance(ApplicationController application) {
        initialize();
        return instance;
    }

    public boolean isEnabled() {
        return remoteConfig.getLong(KEY_FEATURE_ENABLED) == 1L;
    }
}
