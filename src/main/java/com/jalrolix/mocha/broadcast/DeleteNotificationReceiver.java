package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrolix.mocha.app.ApplicationController;

import app.notification.MessageNotifier;

/**
 * A thread's message notification was swiped away: its queued messages are forgotten, so the
 * next message starts a fresh notification.
 */
public class DeleteNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int threadId = intent == null ? -1 : intent.getIntExtra("id", -1);
        if (threadId != -1) {
            MessageNotifier.getInstance(ApplicationController.getInstance()).removeNotificationById(threadId);
        }
    }
}
