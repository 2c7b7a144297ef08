// Stand-in for Google Play services: a connection result (Play services is missing here).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Never resolvable: hasResolution is false and starting a resolution always throws.
 */
public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("Google Play services is not available");
    }
}
