/*
 * Stores contacts held as strangers in STRANGER_TABLE through one lazily created shared instance.
 * ContactInfo2 objects are mapped to columns by name on write and rebuilt by column position on
 * read. Inserts stamp the creation time on the object before writing, and updates match on the
 * local row id that insert assigned. Database errors are caught and logged rather than thrown.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ContactInfo2;
import com.jalrolix.mocha.helper.TimeHelper;
import c.g.b.menu.Logger;

import java.util.ArrayList;
import java.util.List;

public class StrangerDataSource {
    private static StrangerDataSource instance;
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;
    private static String TAG = StrangerDataSource.class.getSimpleName();

    private StrangerDataSource(ApplicationController app) {

        writableDb = DatabaseHelper.getWritableDb();
        readableDb = DatabaseHelper.getReadableDb();
    }

    /**
     * Synchronized lazy creation; later calls ignore the argument and return the first instance.
     */
    public static synchronized StrangerDataSource getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new StrangerDataSource(app);
        }
        return instance;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Maps every stranger field except the row id by column name, so an update rewrites all of
     * them, the creation time included.
     */
    private ContentValues toValues(ContactInfo2 user) {
        ContentValues values = new ContentValues();
        values.put("STRANGER_PHONE_NUMBER", user.getPhoneNumber());
        values.put("STRANGER_PHONE_MY_NAME", user.getMyName());
        values.put("STRANGER_PHONE_FRIEND_NAME", user.getFriendName());
        values.put("STRANGER_APP_ID", user.getAppId());
        values.put("STRANGER_UNKNOWN_COLUMN_1", user.getExtra1());
        values.put("STRANGER_UNKNOWN_COLUMN_2", user.getExtra2());
        values.put("STRANGER_CREATE_DATE", user.getCreateDate());
        return values;
    }

    /**
     * Positions must follow STRANGER_TABLE's column order: id, phone number, my name, friend name,
     * app id, the two extra columns, then creation date.
     */
    public ContactInfo2 cursorToStranger(Cursor cursor) {
        ContactInfo2 user = new ContactInfo2();
        user.setId(cursor.getLong(0));
        user.setPhoneNumber(cursor.getString(1));
        user.setMyName(cursor.getString(2));
        user.setFriendName(cursor.getString(3));
        user.setAppId(cursor.getString(4));
        user.setExtra1(cursor.getString(5));
        user.setExtra2(cursor.getString(6));
        user.setCreateDate(cursor.getLong(7));
        return user;
    }

    public void insertStranger(ContactInfo2 user) {
        try {
            // The time is set on the object first, so the stored row and the caller's object carry
            // the same creation date; the row id is then written back, or -1 if insert reports
            // failure.
            user.setCreateDate(TimeHelper.getCurrentTime());
            ContentValues values = toValues(user);
            long id = writableDb.insert("STRANGER_TABLE", null, values);
            user.setId(id);
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
        }
    }

    public void updateStranger(ContactInfo2 stranger) {
        if (stranger == null) {
            return;
        }
        try {
            ContentValues contentValues = toValues(stranger);
            // Keyed on the local row id; for example, id 12 rewrites the row where id = 12.
            String where = "id = " + stranger.getId();
            writableDb.update("STRANGER_TABLE", contentValues, where, null);
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
        }
    }

    /**
     * Never returns null: the list is empty when the handle is missing, the table has no rows or
     * the query fails at once.
     */
    public List<ContactInfo2> getAllStrangers() {
        Cursor cursor = null;
        List<ContactInfo2> users = new ArrayList<>();
        try {
            if (readableDb != null) {
                String sql = "SELECT * FROM STRANGER_TABLE";
                cursor = readableDb.rawQuery(sql, null);
                if (cursor != null && cursor.getCount() > 0) {
                    users = new ArrayList<ContactInfo2>();
                    if (cursor.moveToFirst()) {
                        do {
                            ContactInfo2 contactInfo = cursorToStranger(cursor);
                            users.add(contactInfo);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
        } finally {
            closeCursor(cursor);
        }
        return users;
    }

    /**
     * Removes every stranger row; the table itself stays.
     */
    public void deleteAllTables() {
        try {
            writableDb.execSQL("DELETE FROM STRANGER_TABLE");
        } catch (Exception ex) {
            Logger.error(TAG, "deleteAllTable", ex);
        }
    }
}
