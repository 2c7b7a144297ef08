/*
 * Builds the intent for a notification's reply action and, when it comes back with text, sends
 * that text through MessageBusiness to the thread, then clears the thread's queued notification
 * and cancels the one shown.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.call.MessageBusiness;
import app.notification.MessageNotifier;

/**
 * Direct reply from a message notification: sends the typed text to the notification's thread
 * and removes the notification.
 */
public class ReplyNotificationReceiver extends BroadcastReceiver {
    private static final String EXTRA_NOTIFY_ID = "notify_id";
    private static final String EXTRA_THREAD_ID = "id";

    /**
     * Both ids go in under the extra keys that onReceive reads back, and the action is
     * MessageNotifier's reply action.
     */
    public static Intent buildReplyIntent(Context context, int notifyId, int threadId) {
        Intent intent = new Intent(context, ReplyNotificationReceiver.class);
        intent.setAction(MessageNotifier.REPLY_ACTION);
        intent.putExtra(EXTRA_NOTIFY_ID, notifyId);
        intent.putExtra(EXTRA_THREAD_ID, threadId);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        CharSequence reply = MessageNotifier.getReplyText(intent);
        int threadId = intent.getIntExtra(EXTRA_THREAD_ID, -1);
        // Empty or missing reply text, or an intent with no thread id (-1), sends nothing.
        if (TextUtils.isEmpty(reply) || threadId == -1) return;
        ApplicationController app = ApplicationController.getInstance();
        MessageBusiness messageBusiness = app.getMessageBusiness();
        ThreadModel thread = messageBusiness.findThreadById(threadId);
        // A thread that MessageBusiness no longer finds drops the reply, and the notification
        // stays shown.
        if (thread == null) return;
        messageBusiness.sendText(null, thread, reply.toString(), null, null, false);
        MessageNotifier.getInstance(app).removeNotification(thread);
        // With no notify_id extra the thread id is cancelled instead, e.g. thread 42 without
        // notify_id cancels notification 42.
        app.cancelNotification(intent.getIntExtra(EXTRA_NOTIFY_ID, threadId));
    }
}
