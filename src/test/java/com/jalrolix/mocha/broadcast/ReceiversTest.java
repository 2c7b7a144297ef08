package com.jalrolix.mocha.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.listener.LifecycleCallback;

/**
 * Calls two broadcast receivers directly under a plain Application: ScreenStateReceiver's mapping
 * of screen intents to LifecycleCallback calls, and AlarmReceiver's cancelling of an alarm by
 * request code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReceiversTest {

    @Test
    public void screenOnAndOffReachTheListener() {
        final List<String> calls = new ArrayList<>();
        ScreenStateReceiver receiver = new ScreenStateReceiver();
        receiver.setListener(new LifecycleCallback() {
            @Override
            public void onInitialized() {
                calls.add("on");
            }

            @Override
            public void onReleased() {
                calls.add("off");
            }
        });
        // onReceive is called directly, with no receiver registered, so each intent reaches this
        // receiver only.
        Context context = RuntimeEnvironment.getApplication();
        // Screen off maps to onReleased and screen on to onInitialized; the user-present intent
        // must call neither, so the list holds exactly two entries in arrival order.
        receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_OFF));
        receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        receiver.onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));

        assertEquals(List.of("off", "on"), calls);
    }

    @Test
    public void anAlarmIsCancelledByItsRequestCode() {
        Application context = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The test asserts that cancelling by code 11112, the code used here, removes this alarm,
        // while 11113 does not.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 11112, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 60000, alarm);

        AlarmReceiver receiver = new AlarmReceiver();
        receiver.cancelAlarm(context, 11113);
        // One alarm still scheduled shows that the wrong request code cancelled nothing.
        assertEquals(1, Shadows.shadowOf(alarmManager).getScheduledAlarms().size());
        receiver.cancelAlarm(context, 11112);
        assertNull(Shadows.shadowOf(alarmManager).getNextScheduledAlarm());
    }
}
