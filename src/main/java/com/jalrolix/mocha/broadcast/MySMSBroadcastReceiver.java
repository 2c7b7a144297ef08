package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The login code SMS, as the SMS retriever hands it to the app: the code (the first run of 4 to 6
 * digits) goes to the screens waiting for it. A listener that took the code and is dismissible
 * stops listening.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {
    private static final Pattern OTP = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
    private static final CopyOnWriteArrayList<OtpListener> listeners = new CopyOnWriteArrayList<>();

    public interface OtpListener {
        /** True when the code was taken. */
        boolean onOtpReceived(String otp);

        /** Whether the listener stops listening once it took a code. */
        boolean isDismissible();
    }

    public static void addListener(OtpListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(OtpListener listener) {
        listeners.remove(listener);
    }

    /** The code in an SMS text, or null. */
    static String findOtp(String message) {
        if (message == null) return null;
        Matcher matcher = OTP.matcher(message);
        return matcher.find() ? matcher.group() : null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) return;
        Bundle extras = intent.getExtras();
        String otp = findOtp(extras == null ? null : extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
        if (otp == null) return;
        for (OtpListener listener : listeners) {
            if (listener.onOtpReceived(otp) && listener.isDismissible()) {
                listeners.remove(listener);
            }
        }
    }
}
