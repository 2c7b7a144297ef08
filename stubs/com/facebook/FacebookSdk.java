// Stand-in for the Facebook SDK: it counts as initialised, and every call through it is a no-op or refused.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return true;
    }
}
