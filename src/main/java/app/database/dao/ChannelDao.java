/*
 * Caches channel objects as JSON in a Channel table, together with the channel's last publish time
 * stored as text. insertChannel reads that stored time through getTimeNew to decide whether an
 * incoming channel replaces the cached row. The handles and Gson are only set when an
 * ApplicationController instance exists. Each query method checks its handle and swallows
 * exceptions.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Channel;

import app.model.message.MessageCallback;

public final class ChannelDao implements MessageCallback {
    private static ChannelDao instance;
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;
    private Gson gson;

    public static synchronized ChannelDao getInstance() {
        if (instance == null) {
            instance = new ChannelDao();
        }
        return instance;
    }

    private ChannelDao() {
        if (ApplicationController.getInstance() != null) {
            gson = new Gson();
            readableDb = DatabaseHelper.getReadableDb();
            writableDb = DatabaseHelper.getWritableDb();
        }
    }

    public long getTimeNew(String channelId) {
        String where = "SELECT * FROM Channel WHERE channelId = ?";
        Cursor cursor = null;
        long timeNew = 0;
        try {
            if (readableDb != null) {
                cursor = readableDb.rawQuery(where, new String[]{channelId});
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // timeNew is stored as text, so it is parsed back. A missing row, a
                    // non-numeric value or any other exception leaves the result at 0.
                    timeNew = Long.valueOf(cursor.getString(cursor.getColumnIndex("timeNew")));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return timeNew;
    }

    public void insertChannel(Channel channel) {
        try {
            if (channel != null && writableDb != null) {
                // Example: if the stored time is 500, an unfollowed channel published at 400 is
                // skipped, while one published at 500, or any followed one, replaces it. With no
                // stored row the threshold is 0.
                long timeNew = getTimeNew(channel.getId());
                // An unfollowed channel is only replaced by one with a publish time not older than the stored one
                if (channel.isFollow() || channel.getLastPublishVideo() >= timeNew) {
                    // Deleting first means this path replaces the row for the id rather than
                    // adding one beside it.
                    deleteChannel(channel.getId());
                    ContentValues values = new ContentValues();
                    values.put("channelId", channel.getId());
                    values.put("content", gson.toJson(channel));
                    values.put("timeNew", channel.getLastPublishVideo() + "");
                    writableDb.insert("Channel", null, values);

                }
            }
        } catch (Exception e) {
        }
    }

    public void deleteChannel(String channelId) {
        try {
            if (writableDb == null) {
                return;
            }
            writableDb.delete("Channel", "channelId = ?", new String[]{channelId});
        } catch (Exception e) {
        }
    }
}
