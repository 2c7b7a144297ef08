/*
 * Persists chat thread models in the SQLite table thread through a lazily created singleton that
 * holds readable and writable handles from DatabaseHelper. threadToValues maps a ThreadModel to
 * named columns, and cursorToThread maps a row back by column position, so both must agree with
 * the table's column order. Several fields live in columns whose names differ from the field, such
 * as the avatar in time_last_show_invite and the position in last_message_id. Phone and pending
 * number lists are flattened to comma-joined strings on write and split back on read. A full
 * update rewrites every column, while the list methods update one or two columns for many threads
 * inside a single transaction.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;

import c.g.b.menu.Logger;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadStore {
    private static String TAG = "ThreadStore";
    private static ThreadStore instance;

    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;

    private ThreadStore(ApplicationController app) {
        app.getDbHelper();
        writeDb = DatabaseHelper.getWritableDb();
        app.getDbHelper();
        readDb = DatabaseHelper.getReadableDb();
    }

    /**
     * Singleton get instance
     * @param app
     * @return
     */
    public synchronized static ThreadStore getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ThreadStore(app);
        }
        return instance;
    }


    /**
     * Builds a thread from the current cursor row.
     */
    private ThreadModel cursorToThread(Cursor cursor) {
        // If any getter throws, the error is logged and the partly filled thread is still
        // returned, so this method never returns null.
        ThreadModel thread = new ThreadModel();
        try {
            thread.setId(cursor.getInt(0));
            thread.setName(cursor.getString(1));
            thread.setThreadType(cursor.getInt(2));

            String numbers = cursor.getString(3);
            thread.setOwnerNumber(cursor.getString(4));
            thread.setPhoneNumbers(splitNumbers(numbers));
            // Any nonzero value counts as enabled; threadToValues stores the boolean, which SQLite
            // keeps as 1 or 0.
            thread.setNotificationsEnabled(cursor.getInt(5) == 0 ? false : true);
            thread.setUnreadMessages(cursor.getInt(6));
            thread.setTimeOfLast(cursor.getLong(7));
            thread.setDraftMessage(cursor.getString(8));
            thread.setBackground(cursor.getString(9));
            thread.setDhVtt(cursor.getLong(10));
            thread.setLastAccess(cursor.getLong(11));
            thread.setThreadMode(cursor.getInt(12));
            thread.setAvatar(cursor.getString(13));
            thread.setPosition(cursor.getInt(14));
            thread.setPendingNumbers(splitNumbers(cursor.getString(15)));
            thread.setSource(cursor.getInt(16));
            // The stored text is passed to createDraftDetail; on write, threadToValues stores
            // getDraftDetail().getContent(), or an empty string when there is no detail.
            thread.createDraftDetail(cursor.getString(17));
            thread.setLastActivity(cursor.getLong(18));
            thread.setSortIndex(cursor.getInt(19));
        } catch (Exception e) {
            Logger.error(TAG, "getThreadFromCursor", e);
        }
        return thread;
    }

    /**
     * Example: ["111","222"] gives "111,222", and a null or empty list gives "". Entries must not
     * contain commas, since splitNumbers would cut them apart.
     */
    private String joinNumbers(ArrayList<String> list) {
        if (list != null&&list.size()>0) {
            StringBuilder builder = new StringBuilder();
            for (String s : list) {
                builder.append(s);
                builder.append(",");
            }

            // Drops the comma appended after the last entry; the list is non-empty here, so there
            // is always one comma to remove.
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * Reverses joinNumbers and always returns a list, which is empty for null or "". Example:
     * "111,,222" gives ["111","222"], because empty pieces are skipped.
     */
    private ArrayList<String> splitNumbers(String str) {
        ArrayList<String> numbers = new ArrayList<String>();

        if (TextUtils.isEmpty(str) == false) {
            String[] split = str.split(",");
            for (String phone : split) {
                if (phone.length() > 0) {
                    numbers.add(phone);
                }
            }
        }
        return numbers;
    }

    private void closeCursor(Cursor cursor){
        if(cursor!=null)
            cursor.close();
    }

    /**
     * Returns every row as a thread and never returns null. If the query or cursor movement fails,
     * including when readDb is null, the error is logged and the threads read so far are returned.
     * A CopyOnWriteArrayList lets callers iterate it while other threads change it.
     */
    public CopyOnWriteArrayList<ThreadModel> getAllThreads() {
        CopyOnWriteArrayList<ThreadModel> tempDatas = new CopyOnWriteArrayList<ThreadModel>();
        Cursor cursor = null;
        try {
            cursor = readDb.rawQuery("SELECT * FROM thread", null);
            if (cursor.moveToFirst()) {
                do {
                    tempDatas.add(cursorToThread(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        } finally {
            closeCursor(cursor);
        }
        return tempDatas;
    }

    /**
     * The id column is left out, so insert lets the database assign it and update never changes
     * it.
     */
    private ContentValues threadToValues(ThreadModel thread){
        ContentValues values = new ContentValues();
        values.put("name", thread.getName());
        values.put("THREAD_IS_GROUP", thread.getThreadType());

        String numbers = joinNumbers(thread.getPhoneNumbers());
        values.put("numbers", numbers);

        values.put("thread_chat_room_id", thread.getOwnerNumber());
        values.put("thread_is_joined", thread.isNotificationsEnabled());
        values.put("num_unread_msg", thread.getUnreadMessages());
        values.put("time_last_change", thread.getTimeOfLast());
        values.put("draft_msg", thread.getDraftMessage());
        values.put("background", thread.getBackground());
        values.put("last_time_share_music", thread.getDhVtt());
        values.put("last_time_save_draft", thread.getLastAccess());
        values.put("thread_state", thread.getThreadMode());

        // The avatar goes into time_last_show_invite and the position into last_message_id;
        // cursorToThread reads them back from positions 13 and 14.
        values.put("time_last_show_invite", thread.getAvatar());
        values.put("last_message_id", thread.getPosition());
        values.put("admin_numbers", joinNumbers(thread.getPendingNumbers()));
        values.put("group_class", thread.getSource());
        values.put("pin_message", thread.getDraftDetail() == null ? "" : thread.getDraftDetail().getContent());
        values.put("last_time_pin", thread.getLastActivity());
        values.put("thread_hidden", thread.getSortIndex());

        return values;
    }

    /**
     * Creates a new Thread entry.
     *
     * @param thread The new thread to enter.
     */
    public void insertThread(ThreadModel thread) {
        try {
            ContentValues values = threadToValues(thread);
            // insert returns the new row id, or -1 when the insert fails, so a failed insert
            // leaves the thread with id -1; the long is narrowed to int.
            long id = writeDb.insert("thread", null, values);
            thread.setId((int) id);
        } catch (Exception e) {
            Logger.error(TAG, "createThread", e);
        }
    }

    /**
     *  Writes the contents of <code>thread</code> over its existing entry.
     *
     *  @param thread The thread to update.
     */
    public void updateThread(ThreadModel thread) {
        // The filter is built by concatenating the numeric id; if no row has that id, nothing
        // changes and no error is reported.
        String strFilter = "id = " + thread.getId();
        try {
            ContentValues values = threadToValues(thread);
            writeDb.update("thread", values, strFilter, null);
        } catch (Exception e) {
            Logger.error(TAG, "createThread", e);
        }
    }

    /**
     * Updates the background of each thread in the list.
     */
    public void updateListBackground(ArrayList<ThreadModel> listThread) {
        if (listThread != null && !listThread.isEmpty()) {
            try {
                // All background updates share one transaction; any exception skips
                // setTransactionSuccessful, so endTransaction discards all of them.
                writeDb.beginTransaction();
                try {
                    for (ThreadModel thread : listThread) {
                        String strFilter = "id = " + thread.getId();
                        ContentValues values = new ContentValues();
                        values.put("background", thread.getBackground());
                        writeDb.update("thread", values, strFilter, null);
                    }
                    writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.error(TAG, "transaction updateListMessage", e);
                } finally {
                    writeDb.endTransaction();
                }
            } catch (Exception e) {
                Logger.error(TAG, "updateListMessage", e);
            }
        }
    }

    /**
     *  Sets the thread's last message id from its newest message, or -1 when it has none,
     *  and stores it.
     *
     * @param thread
     */
    public void refreshLastMessage(ThreadModel thread) {
        // Example: messages with ids 7, 9 and 12, in that order, give position 12; a null or empty
        // list gives -1. Only last_message_id is persisted, through updateLastMessageId.
        CopyOnWriteArrayList<ChatMessage> messages = thread.getMessages();
        if (messages != null && !messages.isEmpty()) {
            thread.setPosition(messages.get(messages.size() - 1).getId());
        } else {
            thread.setPosition(-1);
        }
        updateLastMessageId(thread);
    }


    /**
     *  Updates only last message id for one thread.
     *
     * @param thread
     */
    public void updateLastMessageId(ThreadModel thread) {
        String strFilter = "id = " + thread.getId();
        try {
            ContentValues values = new ContentValues();
            values.put("last_message_id", thread.getPosition());
            writeDb.update("thread", values, strFilter, null);
        } catch (Exception e) {
            Logger.error(TAG, "createThread", e);
        }
    }

    /**
     * Updates last message id and unread count for each thread in the list.
     * */
    public void updateListLastMessage(ArrayList<ThreadModel> listThread) {
        if (listThread != null && !listThread.isEmpty()) {
            try {
                // Only last_message_id and num_unread_msg are written, and the other columns stay
                // as they are; an exception for any thread rolls back the whole batch.
                writeDb.beginTransaction();
                try {
                    for (ThreadModel thread : listThread) {
                        String strFilter = "id = " + thread.getId();
                        ContentValues values = new ContentValues();
                        values.put("last_message_id", thread.getPosition());
                        values.put("num_unread_msg", thread.getUnreadMessages());
                        writeDb.update("thread", values, strFilter, null);
                    }
                    writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.error(TAG, "transaction updateListMessage", e);
                } finally {
                    writeDb.endTransaction();
                }
            } catch (Exception e) {
                Logger.error(TAG, "updateListMessage", e);
            }
        }
    }

    /**
     * Deletes a thread from the thread database.
     *
     * @param threadId The identifier of the thread to delete.
     */
    public void deleteThread(int threadId) {
        // Unlike the other writers, this method has no try/catch, so a database error propagates
        // to the caller.
        String strFilter = "id = " + threadId;
        writeDb.delete("thread", strFilter, null);
    }

    /**
     * Deletes a list of threads from the thread database.
     * @param threadList The List of threads to delete.
     */
    public void deleteThreadList(ArrayList<ThreadModel> threadList) {
        // Deletions are all-or-nothing. A null list throws inside the transaction, and that error
        // is logged and the transaction ended without success, so nothing is deleted.
        try {
            writeDb.beginTransaction();
            try {
                for (ThreadModel thread : threadList) {
                    String strFilter = "id = " + thread.getId();
                    writeDb.delete("thread", strFilter, null);
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
    }

    /**
     * Deletes all threads from the thread database.
     */
    public void deleteAllThreads() {
        try{
            // Clears all rows but keeps the table; errors are logged.
            writeDb.execSQL("DELETE FROM thread");
        } catch (Exception e) {
            Logger.error(TAG, "deleteAllTable", e);
        }
    }
}
