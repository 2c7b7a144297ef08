package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.messaging.ReceivedSms;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.listener.TextActionListener;

/**
 * Incoming SMS: each sender's text (the parts of a long SMS joined) goes to the SMS queue, which
 * checks the number and hands it back through dispatchMatch to the listeners waiting for an SMS
 * (onTextMatch(number, text)).
 */
public class SmsReceiver extends BroadcastReceiver {
    private static final CopyOnWriteArrayList<TextActionListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(TextActionListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(TextActionListener listener) {
        listeners.remove(listener);
    }

    /** An SMS from a valid local number: every listener gets it. */
    public static void dispatchMatch(String msisdn, String body) {
        for (TextActionListener listener : listeners) {
            listener.onTextMatch(msisdn, body);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) return;
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null) return;
        Map<String, StringBuilder> bySender = new LinkedHashMap<>();
        for (SmsMessage part : parts) {
            if (part == null || part.getOriginatingAddress() == null) continue;
            StringBuilder body = bySender.get(part.getOriginatingAddress());
            if (body == null) {
                body = new StringBuilder();
                bySender.put(part.getOriginatingAddress(), body);
            }
            body.append(part.getMessageBody());
        }
        ApplicationController app = ApplicationController.getInstance();
        for (Map.Entry<String, StringBuilder> sms : bySender.entrySet()) {
            app.getSmsReceiveQueue().enqueue(new ReceivedSms(sms.getKey(), sms.getValue().toString()));
        }
    }
}
