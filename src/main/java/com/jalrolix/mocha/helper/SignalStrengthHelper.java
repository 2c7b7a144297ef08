/*
 * Tracks the GSM signal strength reported by the TelephonyManager. startListening registers the
 * inner listener, each strength callback overwrites the stored value, and getSignalStrength
 * returns it; stopListening unregisters the same listener.
 */
package com.jalrolix.mocha.helper;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.jalrolix.mocha.app.ApplicationController;

public class SignalStrengthHelper {
    private static final String TAG = SignalStrengthHelper.class.getSimpleName();
    private static SignalStrengthHelper instance;
    TelephonyManager telephonyManager;
    SignalStrengthListener listener;
    /**
     * Returned until the first callback arrives; 99 is also the value Android reports when GSM
     * strength is unknown.
     */
    private int signalStrength = 99;

    /**
     * The listener is created once here, so startListening and stopListening act on the same
     * instance; LISTEN_NONE for that instance stops its updates.
     */
    public SignalStrengthHelper(ApplicationController application) {
        listener = new SignalStrengthListener();
        telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void startListening() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public void stopListening() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    public static synchronized SignalStrengthHelper getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new SignalStrengthHelper(application);
        }
        return instance;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrengths) {
            super.onSignalStrengthsChanged(signalStrengths);
            // Stores the raw 0-31 value, or 99 when unknown, not a dBm figure.
            signalStrength = signalStrengths.getGsmSignalStrength();
        }
    }
}
