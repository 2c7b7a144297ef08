/*
 * Keeps a table of phone numbers in the app's SQLite database. It supports single and batch
 * insert, a full read, and deleting by number or deleting all rows. One process-wide instance is
 * built through getInstance, which takes both database handles from DatabaseHelper's static
 * getters. Every public method catches and logs its own exceptions instead of throwing them.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;

import java.util.ArrayList;

import c.g.b.menu.Logger;

public class BlockNumberDao {
    private static String tag = ContactDao.class.getSimpleName();
    private static BlockNumberDao instance;
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;

    private BlockNumberDao(ApplicationController app) {
        app.getDbHelper();
        this.writableDb = DatabaseHelper.getWritableDb();
        app.getDbHelper();
        this.readableDb = DatabaseHelper.getReadableDb();
    }

    /**
     * The app argument only matters on the first call; later calls return the existing instance
     * and ignore it.
     */
    public static synchronized BlockNumberDao getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new BlockNumberDao(app);
        }
        return instance;
    }

    public void insertNumber(String phoneNumber) {
        try {
            if (this.writableDb == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("number", phoneNumber);
            // Nothing here checks for an existing entry before inserting.
            writableDb.insert("block_number", null, values);
        } catch (Exception e) {
            Logger.e(tag, "insertNumber", e);
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public void insertListNumber(ArrayList<String> list) {
        if (list == null || list.isEmpty()) return;

        try {

            // All rows go in one transaction. An exception thrown in the loop skips
            // setTransactionSuccessful, so endTransaction rolls back every row of the batch. A
            // null writableDb makes beginTransaction throw, and the outer catch logs that.
            writableDb.beginTransaction();
            try {

                for (String phoneNumber : list) {
                    ContentValues values = new ContentValues();
                    values.put("number", phoneNumber);
                    writableDb.insert("block_number", null, values);
                }


                writableDb.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.e(tag, "Transaction", e);
            } finally {
                writableDb.endTransaction();
            }
        } catch (Exception e) {
            Logger.e(tag, "insertListNumber", e);
        }
    }

    public ArrayList<String> getAllNumbers() {
        String selectQuery = "SELECT * FROM block_number";
        ArrayList<String> list = null;
        Cursor cursor = null;
        try {
            if (readableDb == null) {
                return null;
            }
            cursor = readableDb.rawQuery(selectQuery, null);
            // An empty table returns null rather than an empty list, and so does a missing handle,
            // so callers must check for null.
            if (cursor == null || cursor.getCount() <= 0) {
                return list;
            }
            list = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    // Reads the number from column 0 of SELECT *, which relies on number being the
                    // table's first column.
                    String phoneNumber = cursor.getString(0);
                    list.add(phoneNumber);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(tag, "getAllContact", e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    public void deleteNumber(String phoneNumber) {
        try {
            if (this.writableDb == null) {
                return;
            }
            // Removes every row whose number equals the argument exactly.
            writableDb.delete("block_number", "number =? ", new String[]{phoneNumber});
        } catch (Exception e) {
            Logger.e(tag, "deleteNumber", e);
        }
    }

    public void deleteAllNumbers() {
        try {
            // There is no null check here; a null handle throws inside the try and is only logged.
            this.writableDb.execSQL("DELETE FROM block_number");
        } catch (Exception e) {
            Logger.e(tag, "deleteAllTable", e);
        }
    }
}
