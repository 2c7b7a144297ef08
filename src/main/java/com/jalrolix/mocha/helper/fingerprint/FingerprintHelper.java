package com.jalrolix.mocha.helper.fingerprint;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/** Listens for a fingerprint until stopped; the callback gets the outcome. */
public class FingerprintHelper {
    private CancellationSignal cancellationSignal;

    /** Starts listening (when the device has a sensor and an enrolled finger). */
    public void start(Context context, FingerprintManagerCompat.AuthenticationCallback callback) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        if (!manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) return;
        stop();
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, 0, cancellationSignal, callback, null);
    }

    public void stop() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
