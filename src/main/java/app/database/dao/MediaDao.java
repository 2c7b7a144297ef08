/*
 * Looks up one media_table row by song id through one lazily created shared instance and maps it
 * to a MediaModel by column position. Only a read handle is kept, so nothing here writes.
 */
package app.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;

import c.g.b.menu.Logger;

public class MediaDao {
    private static final String TAG = "MediaDao";
    private static MediaDao instance = null;
    private SQLiteDatabase readDb;

    private MediaDao(ApplicationController app) {
        app.getDbHelper();
        readDb = DatabaseHelper.getReadableDb();
        app.getDbHelper();
        DatabaseHelper.getWritableDb();
    }

    public static synchronized MediaDao getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new MediaDao(app);
        }
        return instance;
    }

    /**
     * Positions 0 to 8 hold id, name, singer, image, media URL, URL, an integer type, CRBT code
     * and CRBT price, so the table's column order must match these positions.
     */
    private MediaModel cursorToMedia(Cursor cursor) {
        MediaModel mediaModel = new MediaModel();
        mediaModel.setId(cursor.getString(0));
        mediaModel.setName(cursor.getString(1));
        mediaModel.setSinger(cursor.getString(2));
        mediaModel.setImage(cursor.getString(3));
        mediaModel.setMedia_url(cursor.getString(4));
        mediaModel.setUrl(cursor.getString(5));
        mediaModel.setType(cursor.getInt(6));

        mediaModel.setCrbtCode(cursor.getString(7));
        mediaModel.setCrbtPrice(cursor.getString(8));
        return mediaModel;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    public MediaModel getMediaBySongId(String songId) {
        Cursor cursor = null;
        MediaModel mediaModel = null;
        try {
            if (readDb == null) return null;
            String QUERY = "SELECT * FROM media_table WHERE song_id = ?";
            // The song id is bound as a parameter instead of being concatenated into the SQL.
            cursor = readDb.rawQuery(QUERY, new String[]{songId});
            if (cursor != null && cursor.moveToFirst()) {
                // Every matching row is mapped, and each one replaces the previous, so when there
                // are duplicates the last row from the cursor wins; no match or a failure gives
                // null.
                do {
                    mediaModel = cursorToMedia(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return mediaModel;
    }
}
