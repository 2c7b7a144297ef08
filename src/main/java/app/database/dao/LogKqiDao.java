/*
 * Keeps rows in the LOGKQI table through one lazily created shared instance. insertLog writes a
 * RecordRow, getAllLogs reads every row back, and getLastLogId with deleteLogsUpTo lets a caller
 * remove only rows it has already seen. The caller takes the max id before reading the rows and
 * deletes up to that id afterwards, so rows inserted in between remain.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.RecordRow;

import c.g.b.menu.Logger;

import java.util.ArrayList;

public class LogKqiDao {
    private static String TAG = "LogKqiDao";
    private static LogKqiDao instance = null;
    private SQLiteDatabase readDb, writeDb;

    private LogKqiDao(ApplicationController app) {
        app.getDbHelper();
        readDb = DatabaseHelper.getReadableDb();
        app.getDbHelper();
        writeDb = DatabaseHelper.getWritableDb();
    }

    public static synchronized LogKqiDao getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new LogKqiDao(app);
        }
        return instance;
    }

    public ArrayList<RecordRow> getAllLogs() {
        String GET_ALL_TABLE = "SELECT * FROM LOGKQI";
        Cursor cursor = null;
        // Stays null, not empty, when there is no handle, the table has no rows, or the query
        // fails before the first row.
        ArrayList<RecordRow> recordRows = null;
        try {
            if (readDb == null) return null;
            cursor = readDb.rawQuery(GET_ALL_TABLE, null);
            if (cursor != null && cursor.getCount() > 0) {
                recordRows = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        String info = cursor.getString(1);
                        String content = cursor.getString(2);
                        String type = cursor.getString(3);
                        String comment = cursor.getString(4);
                        // The values read at positions 1 to 4 are info, content, type and comment,
                        // but the constructor takes content first.
                        recordRows.add(new RecordRow(content, info, type, comment));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "getAllLog", e);
        } finally {
            closeCursor(cursor);
        }
        return recordRows;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    public void insertLog(RecordRow recordRow) {
        try {
            if (writeDb == null) return;
            ContentValues values = new ContentValues();
            // getUrl goes to content, getName to type, getExtra to info and getType to comment;
            // getAllLogs reads these columns back by position.
            values.put("content", recordRow.getUrl());
            values.put("type", recordRow.getName());
            values.put("info", recordRow.getExtra());
            values.put("comment", recordRow.getType());
            writeDb.insert("LOGKQI", null, values);
        } catch (Exception e) {
            Logger.e(TAG, "insertLog fail", e);
        }
    }

    /**
     * The id of the newest row, or 0 when the table is empty or cannot be read.
     */
    public long getLastLogId() {
        Cursor cursor = null;
        try {
            if (readDb == null) return 0;
            cursor = readDb.rawQuery("SELECT MAX(id) FROM LOGKQI", null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getLastLogId", e);
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Deletes the rows whose id is at most lastId; rows inserted after it was read stay.
     */
    public void deleteLogsUpTo(long lastId) {
        try {
            // lastId is bound as a parameter; with lastId 0 from an empty table, no row with a
            // positive id is removed.
            writeDb.delete("LOGKQI", "id <= ?", new String[]{String.valueOf(lastId)});
        } catch (Exception e) {
            Logger.e(TAG, "deleteLogsUpTo", e);
        }
    }

    public void deleteAllLogs() {
        try {
            // Removes every row, including any inserted after a getLastLogId call.
            writeDb.execSQL("DELETE FROM LOGKQI");
        } catch (Exception e) {
            Logger.e(TAG, "deleteAllTable", e);
        }
    }
}
