/*
 * Stores key/value settings in config_user, with insert, update by key, a full read, and deleting
 * by key or deleting all rows. One shared instance is created by getInstance from DatabaseHelper's
 * handles. Reads map each row to a KeyValue by column position, and writes build ContentValues
 * from the model's key and value. Insert, the full read and the deletes catch and log their
 * exceptions; updateConfigUser does not.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.KeyValue;

import java.util.ArrayList;

import c.g.b.menu.Logger;

public class ConfigUserDao {
    private static String tag = "d";
    private static ConfigUserDao instance;
    private SQLiteDatabase readableDb;
    private SQLiteDatabase writableDb;

    private ConfigUserDao(ApplicationController app) {
        app.getDbHelper();
        this.readableDb = DatabaseHelper.getReadableDb();
        app.getDbHelper();
        this.writableDb = DatabaseHelper.getWritableDb();
    }

    /**
     * Only the first call's app argument is used; later calls return the existing instance.
     */
    public static synchronized ConfigUserDao getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ConfigUserDao(app);
        }
        return instance;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public void updateConfigUser(KeyValue model) {
        ContentValues values = new ContentValues();
        values.put("key", model.getKey());
        values.put("value", model.getValue());
        String where = "key = ?";
        // There is neither a null check nor a try, so a null handle or a failing update throws to
        // the caller. If no row has the key, nothing is written and no row is created.
        writableDb.update("config_user", values, where, new String[]{String.valueOf(model.getKey())});
    }

    public ContentValues configUserToValues(KeyValue model) {
        ContentValues values = new ContentValues();
        values.put("key", model.getKey());
        values.put("value", model.getValue());
        return values;
    }

    public void insertConfigUser(KeyValue model) {
        try {
            if (writableDb == null) {
                return;
            }
            ContentValues values = configUserToValues(model);
            // The new row id, or -1 on failure, is passed to setId.
            long id = writableDb.insert("config_user", null, values);
            model.setId(id);
        } catch (Exception e) {
            Logger.e(tag, "insertKeyValueModel", e);
        }
    }

    public ArrayList<KeyValue> getAllConfigUsers() {
        String selectQuery = "SELECT * FROM config_user";
        ArrayList<KeyValue> list = null;
        Cursor cursor = null;
        try {
            if (readableDb == null) {
                return null;
            }
            cursor = readableDb.rawQuery(selectQuery, null);
            // Null comes back for an empty table as well as for a missing handle. If reading fails
            // after the list is made, the rows read so far are returned.
            if (cursor == null || cursor.getCount() <= 0) {
                return list;
            }
            list = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    KeyValue contact = cursorToConfigUser(cursor);
                    list.add(contact);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(tag, "getAllConfigUser", e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Columns by position: row id, key, value. The row id goes to setId just as it does on
     * insert.
     */
    public KeyValue cursorToConfigUser(Cursor cursor) {
        KeyValue user = new KeyValue();
        user.setId(cursor.getLong(0));
        user.setKey(cursor.getString(1));
        user.setValue(cursor.getString(2));
        return user;
    }

    public void deleteConfigUser(String key) {
        if (this.writableDb == null) {
            return;
        }
        try {
            String where = "key = ?";
            // String.valueOf turns a null key into the text "null", so that call deletes the rows
            // whose key is literally "null".
            writableDb.delete("config_user", where, new String[]{String.valueOf(key)});
        } catch (Exception e) {
            Logger.e(tag, "Exception", e);
        }
    }

    public void deleteAllConfigUsers() {
        String sql = "DELETE FROM config_user";
        try {
            // There is no null check here; a null handle throws inside the try and is only logged.
            this.writableDb.execSQL(sql);
        } catch (Exception e) {
            Logger.e(tag, "deleteAllContact", e);
        }
    }
}
