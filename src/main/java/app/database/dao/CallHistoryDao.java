/*
 * Stores call summaries in call_history and per-call records in call_history_detail, where each
 * detail row points to its summary through history_id. Private helpers map model objects to
 * ContentValues for writes, and map cursor columns by position back to models for reads. Deleting
 * one summary removes its details in the same transaction, while the delete-all methods clear each
 * table separately. A single shared instance is created through getInstance, and every public
 * method logs exceptions instead of throwing them.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.CallHistory;
import com.jalrolix.mocha.database.model.CallHistoryDetail;

import java.util.ArrayList;

import c.g.b.menu.Logger;

public class CallHistoryDao {
    private static String tag = "b";
    private static CallHistoryDao instance;
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;

    private CallHistoryDao(ApplicationController app) {
        app.getDbHelper();
        this.writableDb = DatabaseHelper.getWritableDb();
        app.getDbHelper();
        this.readableDb = DatabaseHelper.getReadableDb();
    }

    /**
     * Only the first call's app argument is used; the same instance is then returned to every
     * caller.
     */
    public static synchronized CallHistoryDao getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new CallHistoryDao(app);
        }
        return instance;
    }


    /**
     * Reads columns by index, so the table must list id, number, owner, direction, state, type,
     * time, duration and count in that order.
     */
    private CallHistory cursorToCallHistory(Cursor cursor) {
        CallHistory callHistory = new CallHistory();
        callHistory.setId(cursor.getLong(0));
        callHistory.setPhoneNumber(cursor.getString(1));
        callHistory.setOwnerNumber(cursor.getString(2));
        callHistory.setCallDirection(cursor.getInt(3));
        callHistory.setCallState(cursor.getInt(4));
        callHistory.setCallType(cursor.getInt(5));
        callHistory.setCallTime(cursor.getLong(6));
        callHistory.setDuration(cursor.getInt(7));
        callHistory.setCount(cursor.getInt(8));
        return callHistory;
    }


    /**
     * The id is left out, so the database assigns it on insert and an update never changes it. The
     * phone number goes to friend_number and the call type goes to call_out.
     */
    private ContentValues callHistoryToValues(CallHistory callHistory) {
        ContentValues values = new ContentValues();
        values.put("friend_number", callHistory.getPhoneNumber());
        values.put("owner_number", callHistory.getOwnerNumber());
        values.put("direction", callHistory.getCallDirection());
        values.put("state", callHistory.getCallState());
        values.put("call_out", callHistory.getCallType());
        values.put("time", callHistory.getCallTime());
        values.put("duration", callHistory.getDuration());
        values.put("count", callHistory.getCount());
        return values;
    }

    /**
     * Inserts the call history and sets its id to the result of the insert.
     */
    public void insertCallHistory(CallHistory callHistory) {
        try {
            ContentValues values = callHistoryToValues(callHistory);
            long id = writableDb.insert("call_history", null, values);
            // SQLiteDatabase.insert returns -1 on failure, so a failed insert sets the id to -1. A
            // null handle instead throws before setId is reached, which keeps the old id.
            callHistory.setId(id);
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        }

    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }


    /**
     * Uses the same positional reading as for summaries, except that index 1 is history_id and
     * there is no count column. Every later field therefore sits one index further on.
     */
    private CallHistoryDetail cursorToCallHistoryDetail(Cursor cursor) {
        CallHistoryDetail callHistory = new CallHistoryDetail();
        callHistory.setId(cursor.getLong(0));
        callHistory.setHistoryId(cursor.getLong(1));
        callHistory.setPhoneNumber(cursor.getString(2));
        callHistory.setOwnerNumber(cursor.getString(3));
        callHistory.setCallDirection(cursor.getInt(4));
        callHistory.setCallState(cursor.getInt(5));
        callHistory.setCallType(cursor.getInt(6));
        callHistory.setCallTime(cursor.getLong(7));
        callHistory.setDuration(cursor.getInt(8));
        return callHistory;
    }

    public void deleteCallHistory(CallHistory callHistory) {
        try {
            if (this.writableDb == null) {
                return;
            }
            // Both deletes share one transaction. If either throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back, so this method never removes a summary
            // without its details or the reverse.
            writableDb.beginTransaction();
            try {
                // The id is a long, so concatenating it into the where clause gives, for example,
                // "id = 42".
                writableDb.delete("call_history", "id = " + callHistory.getId(), null);
                writableDb.delete("call_history_detail", "history_id = " + callHistory.getId(), null);
                writableDb.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.e(tag, "Exception", e);
            } finally {
                writableDb.endTransaction();
            }
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        }
    }

    public CallHistory getLastCallHistory() {
        // No ORDER BY is given, so the row returned is whichever SQLite yields first; an empty
        // table gives null.
        String selectQuery = "SELECT * FROM call_history"
                + " LIMIT 1";
        CallHistory callHistory = null;
        Cursor cursor = null;
        try {
            cursor = readableDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                callHistory = cursorToCallHistory(cursor);
            }
        } catch (Exception e) {
            Logger.e(tag, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(cursor);
        }
        return callHistory;
    }

    public void updateCallHistory(CallHistory callHistory) {
        // Every column from the object overwrites the row with the matching id; if no row has that
        // id, nothing changes.
        String where = "id = " + callHistory.getId();
        try {
            ContentValues values = callHistoryToValues(callHistory);
            writableDb.update("call_history", values, where, null);
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        }
    }

    private ContentValues callHistoryDetailToValues(CallHistoryDetail callHistory) {
        ContentValues values = new ContentValues();
        // history_id must hold the parent summary's id, as set by insertCallHistory, for
        // getCallHistoryDetails and deleteCallHistory to find this row.
        values.put("history_id", callHistory.getHistoryId());
        values.put("friend_number", callHistory.getPhoneNumber());
        values.put("owner_number", callHistory.getOwnerNumber());
        values.put("direction", callHistory.getCallDirection());
        values.put("state", callHistory.getCallState());
        values.put("call_out", callHistory.getCallType());
        values.put("time", callHistory.getCallTime());
        values.put("duration", callHistory.getDuration());
        return values;
    }

    /**
     * Inserts the call detail and sets its id to the result of the insert.
     */
    public void insertCallHistoryDetail(CallHistoryDetail callHistory) {
        try {
            ContentValues values = callHistoryDetailToValues(callHistory);
            long id = writableDb.insert("call_history_detail", null, values);
            callHistory.setId(id);
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        }
    }

    public ArrayList<CallHistory> getAllCallHistory() {
        // The list starts non-null, so callers get an empty list when there are no rows or when
        // the query fails before the first row.
        ArrayList<CallHistory> callHistories = new ArrayList<>();
        String selectQuery = "SELECT * FROM call_history"
                + " ORDER BY id DESC";
        Cursor cursor = null;
        try {
            cursor = readableDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    CallHistory currentCH = cursorToCallHistory(cursor);
                    Logger.d(tag, "getCallHistoryFromCursor: " + currentCH.toString());
                    callHistories.add(currentCH);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(tag, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(cursor);
        }
        return callHistories;

    }

    public ArrayList<CallHistoryDetail> getCallHistoryDetails(long historyId) {
        // historyId is a long appended directly, so 7 gives "WHERE history_id = 7 ORDER BY id
        // DESC".
        String selectQuery = "SELECT * FROM call_history_detail"
                + " WHERE history_id = " + historyId
                + " ORDER BY id DESC";
        ArrayList<CallHistoryDetail> callHistories = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = readableDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    CallHistoryDetail currentCH = cursorToCallHistoryDetail(cursor);
                    callHistories.add(currentCH);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return callHistories;
    }

    public void deleteAllCallHistory() {
        // Clears only summaries. Detail rows stay until deleteAllCallHistoryDetails runs, and the
        // two calls share no transaction.
        String sql = "DELETE FROM call_history";
        try {
            writableDb.execSQL(sql);
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        }
    }

    public void deleteAllCallHistoryDetails() {
        String sql = "DELETE FROM call_history_detail";
        try {
            writableDb.execSQL(sql);
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        }
    }
}
