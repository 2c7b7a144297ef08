/*
 * On each change of the SMS inbox, reads its newest row and, when that row's id differs from the
 * last one seen, queues its sender and body on the app's SMS queue; query errors are logged and
 * dropped.
 */
package com.jalrolix.mocha.broadcast;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.messaging.ReceivedSms;

import c.g.b.menu.Logger;

/**
 * Watches the SMS inbox: the newest SMS, when it changed, goes to the SMS queue like one from the
 * SMS receiver.
 */
public class SmsContentObserver extends ContentObserver {
    private static final String TAG = "SmsContentObserver";
    public static final Uri INBOX = Uri.parse("content://sms/inbox");
    private final ApplicationController app;
    /**
     * Id of the newest inbox row already queued; it starts at -1, so the first row read is queued.
     */
    private long lastId = -1;

    public SmsContentObserver(ApplicationController app, Handler handler) {
        super(handler);
        this.app = app;
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor cursor = null;
        try {
            // Sorting by _id descending puts the newest SMS first, and that is the only row read;
            // column indexes 0, 1 and 2 follow this projection.
            cursor = app.getContentResolver().query(INBOX, new String[]{"_id", "address", "body"},
                    null, null, "_id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                // Several change callbacks for the same SMS find the same newest id, so that SMS
                // is queued once.
                if (id != lastId) {
                    lastId = id;
                    app.getSmsReceiveQueue().enqueue(new ReceivedSms(cursor.getString(1), cursor.getString(2)));
                }
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "onChange", e);
        } finally {
            // The cursor is closed on every path, including after a logged failure.
            if (cursor != null) cursor.close();
        }
    }
}
