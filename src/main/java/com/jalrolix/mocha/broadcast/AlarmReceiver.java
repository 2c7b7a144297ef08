package com.jalrolix.mocha.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c.g.b.menu.Logger;

/**
 * Receives the app's alarms. Each alarm is a broadcast to this receiver under its request code
 * (11112, 11113), and can be cancelled by that code.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";
    private static final int[] ALARM_CODES = {11112, 11113};
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(TAG, "alarm " + (intent == null ? null : intent.getAction()));
    }

    private static PendingIntent alarmIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Cancels the alarm set under this request code, if any. */
    public void cancelAlarm(Context context, int requestCode) {
        this.context = context.getApplicationContext();
        PendingIntent pending = alarmIntent(this.context, requestCode);
        if (pending != null) {
            AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) alarmManager.cancel(pending);
            pending.cancel();
        }
    }

    /** Cancels every alarm of the app (once a context is known). */
    public void cancelAlarm() {
        if (context == null) return;
        for (int code : ALARM_CODES) {
            cancelAlarm(context, code);
        }
    }
}
