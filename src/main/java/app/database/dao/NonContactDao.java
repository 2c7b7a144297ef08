/*
 * Reads and writes non_contact_table rows, mapped to and from ExpirableMedia objects, through one
 * lazily created shared instance. toContentValues is the only write mapping and serves both insert
 * and update, while cursorToNonContact reads rows back by column position. The read does not
 * mirror the write: it fills title from position 3 and never sets thumbUrl, so an entry does not
 * come back exactly as written. Batch insert and batch update each run in one transaction.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ExpirableMedia;

import c.g.b.menu.Logger;

import java.util.ArrayList;

public class NonContactDao {
    private static String TAG = "NonContactDao";
    private static NonContactDao instance = null;
    private SQLiteDatabase readDb, writeDb;

    private NonContactDao(ApplicationController app) {
        app.getDbHelper();
        writeDb = DatabaseHelper.getWritableDb();
        app.getDbHelper();
        readDb = DatabaseHelper.getReadableDb();
    }

    public static synchronized NonContactDao getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new NonContactDao(app);
        }
        return instance;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    /**
     * non_contact_id is not written, so insert gets a new id from SQLite and update keeps the
     * existing one; createTime is stored as decimal text.
     */
    private ContentValues toContentValues(ExpirableMedia entry) {
        ContentValues values = new ContentValues();
        values.put("non_contact_number", entry.getServerKey());
        values.put("non_contact_state", entry.getMediaType());
        values.put("non_contact_status", entry.getThumbUrl());
        values.put("non_contact_last_avatar", entry.getThumbKey());
        values.put("non_contact_gender", entry.getPosition());
        values.put("non_contact_unknown_column_1", String.valueOf(entry.getCreateTime()));
        values.put("non_contact_birthday_string", entry.getContent());
        values.put("non_contact_albums", entry.getSubtitle());
        values.put("non_contact_permission", entry.getFlags());
        values.put("non_contact_operator", entry.getOwner());
        values.put("non_contact_prekey", entry.getCaption());
        return values;
    }

    public void updateNonContact(ExpirableMedia entry) {
        if (entry == null) return;
        try {
            // An id that matches no row changes nothing and reports no error.
            String where = "non_contact_id = " + entry.getId();
            writeDb.update("non_contact_table", toContentValues(entry), where, null);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    public void insertNonContact(ExpirableMedia entry) {
        try {
            ContentValues values = toContentValues(entry);
            // The id from insert, or -1 if SQLite rejects the row, is stored on the entry; a null
            // entry or handle throws inside the try and goes to Logger.e.
            entry.setId(writeDb.insert("non_contact_table", null, values));
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    public ExpirableMedia getNonContactByNumber(String nonContactNumber) {
        Cursor cursor = null;
        ExpirableMedia entry = null;
        try {
            if (readDb == null) return null;
            String QUERY = "SELECT * FROM non_contact_table WHERE non_contact_number =?";
            // The number is bound as a parameter; when several rows share it, only the first from
            // the cursor is returned, and no match or a failure gives null.
            cursor = readDb.rawQuery(QUERY, new String[]{nonContactNumber});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    entry = cursorToNonContact(cursor);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return entry;
    }

    public void updateNonContacts(ArrayList<ExpirableMedia> entries) {
        if (entries == null || entries.isEmpty()) return;
        try {
            // One transaction covers all updates: an exception skips setTransactionSuccessful, so
            // endTransaction rolls back every update in the batch.
            writeDb.beginTransaction();
            try {
                for (ExpirableMedia entry : entries) {
                    String where = "non_contact_id = " + entry.getId();
                    writeDb.update("non_contact_table", toContentValues(entry), where, null);
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.e(TAG, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    public ExpirableMedia cursorToNonContact(Cursor cursor) {
        ExpirableMedia media = new ExpirableMedia();
        // Positions 6 to 8 and 10 are not read; the others map to id, server key, media type,
        // title, thumb key, position, content, subtitle, flags, owner and caption.
        media.setId(cursor.getLong(0));
        media.setServerKey(cursor.getString(1));
        media.setMediaType(cursor.getInt(2));
        media.setTitle(cursor.getString(3));
        media.setThumbKey(cursor.getString(4));
        media.setPosition(cursor.getInt(5));
        // Both times are set to -1 whatever the row holds, so the createTime written by
        // toContentValues is not restored.
        media.setCreateTime(-1L);
        media.setExpireTime(-1L);
        media.setContent(cursor.getString(9));
        media.setSubtitle(cursor.getString(11));
        media.setFlags(cursor.getInt(12));
        media.setOwner(cursor.getString(13));
        media.setCaption(cursor.getString(14));
        return media;
    }

    public void deleteNonContact(ExpirableMedia entry) {
        if (entry == null) return;
        try {
            String QUERY = "non_contact_id = " + entry.getId();
            // Deletes by the entry's id only, with no check that a row was removed.
            writeDb.delete("non_contact_table", QUERY, null);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    public void insertNonContacts(ArrayList<ExpirableMedia> entries) {
        if (entries == null || entries.isEmpty()) return;
        try {
            // Follows the same transaction rule as updateNonContacts. A row that SQLite rejects
            // gets id -1 from insert without rolling back the rest, and ids set before a rollback
            // stay on the entries.
            writeDb.beginTransaction();
            try {
                for (ExpirableMedia entry : entries) {
                    ContentValues values = toContentValues(entry);
                    entry.setId(writeDb.insert("non_contact_table", null, values));
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.e(TAG, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    public void deleteAllNonContacts() {
        try {
            // Removes every row in the table.
            writeDb.execSQL("DELETE FROM non_contact_table");
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }
}
