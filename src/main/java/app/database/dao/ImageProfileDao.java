/*
 * Stores and reads image profile rows in TABLE_IMAGE_PROFILE through one lazily created shared
 * instance that holds a read and a write database handle. Writes map an ImageProfile to named
 * columns through toContentValues, while reads map a cursor row back by position in
 * readImageProfile, so the table's column order matters. Rows with TYPE_IMAGE 1 give the latest
 * profile image, and uploaded rows with TYPE_IMAGE 2 are listed newest first. The query and write
 * methods catch their own exceptions and pass them to Logger.e.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;

import c.g.b.menu.Logger;

import java.util.ArrayList;

public class ImageProfileDao {
    private static String TAG = "ImageProfileDao";
    private static ImageProfileDao instance = null;
    private SQLiteDatabase readDb, writeDb;

    private ImageProfileDao(ApplicationController app) {
        app.getDbHelper();
        writeDb = DatabaseHelper.getWritableDb();
        app.getDbHelper();
        readDb = DatabaseHelper.getReadableDb();
    }

    /**
     * Synchronized so that concurrent first calls build one instance; only the first call uses
     * app, and later calls ignore it.
     */
    public static synchronized ImageProfileDao getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ImageProfileDao(app);
        }
        return instance;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    /**
     * ID_IMAGE is not written, so insert lets SQLite assign it and update leaves it unchanged; the
     * uploaded flag is stored as 1 or 0.
     */
    private ContentValues toContentValues(ImageProfile entry) {
        ContentValues values = new ContentValues();
        values.put("TYPE_IMAGE", entry.getTypeImage());
        values.put("IMAGE_PATH", entry.getImagePathLocal());
        values.put("IMAGE_URL", entry.getImageUrl());
        if (entry.isUploaded()) {
            values.put("IS_UPLOADED", 1);
        } else {
            values.put("IS_UPLOADED", 0);
        }
        values.put("TIME", entry.getTime());
        values.put("ID_SERVER_STRING", entry.getIdServerString());
        return values;
    }

    public ImageProfile getLatestProfileImage() {
        String QUERY = "SELECT * FROM TABLE_IMAGE_PROFILE WHERE TYPE_IMAGE = 1 ORDER BY ID_IMAGE DESC LIMIT 1";
        Cursor cursor = null;
        ImageProfile entry = null;
        try {
            if (readDb == null) return null;
            cursor = readDb.rawQuery(QUERY, null);
            if (cursor != null && cursor.getCount() > 0) {
                // If readImageProfile throws, this blank object is returned because the assignment
                // below never completes; when no row matches, the result stays null.
                entry = new ImageProfile();
                if (cursor.moveToFirst()) {
                    entry = readImageProfile(cursor);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return entry;
    }

    public ArrayList<ImageProfile> getUploadedImages() {
        String QUERY = "SELECT * FROM TABLE_IMAGE_PROFILE WHERE TYPE_IMAGE = 2 AND IS_UPLOADED = 1 ORDER BY ID_IMAGE DESC ";
        Cursor cursor = null;
        ArrayList<ImageProfile> list = new ArrayList<>();
        try {
            // The result is never null: no handle, no matching row or a failure gives an empty
            // list, and a failure part-way through keeps the rows already added.
            if (readDb == null) return list;
            cursor = readDb.rawQuery(QUERY, null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        list.add(readImageProfile(cursor));
                    }
                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * It expects SELECT * on this table: positions 0 to 5 hold id, type, local path, URL, uploaded
     * flag and time, and 6 and 7 hold the numeric and string server ids. Any non-zero flag reads
     * as uploaded.
     */
    public ImageProfile readImageProfile(Cursor cursor) {
        ImageProfile imageProfile = new ImageProfile();
        imageProfile.setId(cursor.getLong(0));
        imageProfile.setTypeImage(cursor.getInt(1));
        imageProfile.setImagePathLocal(cursor.getString(2));
        imageProfile.setImageUrl(cursor.getString(3));
        if (cursor.getInt(4) == 0) {
            imageProfile.setUploaded(false);
        } else {
            imageProfile.setUploaded(true);
        }
        // TIME is read as text and parsed, so a null or non-numeric value throws
        // NumberFormatException, which lands in the calling method's catch.
        imageProfile.setTime(Long.valueOf(cursor.getString(5)));
        String idServerString = cursor.getString(7);
        // fall back to the numeric server id when no string id is stored
        if (TextUtils.isEmpty(idServerString))
            idServerString = String.valueOf(cursor.getLong(6));

        // Example: an empty column 7 with 42 in column 6 stores the string "42".
        imageProfile.setIdServerString(idServerString);
        return imageProfile;
    }

    public void updateImageProfile(ImageProfile entry) {
        if (entry == null) return;
        try {
            String where = "ID_IMAGE = " + entry.getId();
            writeDb.update("TABLE_IMAGE_PROFILE", toContentValues(entry), where, null);
            Logger.i(TAG, "updateImageProfile id=" + entry.getId());
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    public void insertImageProfile(ImageProfile entry) {
        try {
            ContentValues values = toContentValues(entry);
            // insert returns the new row id, or -1 if SQLite rejects the row, and that value
            // becomes the entry's id; a null entry or handle throws inside the try.
            entry.setId(writeDb.insert("TABLE_IMAGE_PROFILE", null, values));
            Logger.i(TAG, "insertImageProfile id=" + entry.getId());
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    public void insertImageProfiles(ArrayList<ImageProfile> imageProfiles) {
        if (imageProfiles == null || imageProfiles.isEmpty()) return;
        try {
            if (writeDb == null) return;
            // All inserts share one transaction: an exception skips setTransactionSuccessful, so
            // endTransaction rolls back the batch, but ids already set on earlier entries stay in
            // memory. A row that SQLite rejects only gets id -1 from insert and does not roll back
            // the others.
            writeDb.beginTransaction();
            try {
                for (ImageProfile entry : imageProfiles) {
                    ContentValues values = toContentValues(entry);
                    entry.setId(writeDb.insert("TABLE_IMAGE_PROFILE", null, values));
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

    public void deleteImageProfile(ImageProfile entry) {
        if (entry == null) return;
        try {
            String QUERY = "ID_IMAGE = " + entry.getId();
            writeDb.delete("TABLE_IMAGE_PROFILE", QUERY, null);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    public void deleteAllImageProfiles() {
        try {
            writeDb.execSQL("DELETE FROM TABLE_IMAGE_PROFILE");

        } catch (Exception e) {
            Logger.e(TAG, "deleteAllTable", e);
        }
    }
}
