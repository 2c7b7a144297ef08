/*
 * Records uploaded message images in the MessageImage table through one lazily created shared
 * instance. insert adds a row and returns its id, getAllMessageImages loads every row into a map
 * keyed by original path, and deleteMessageImage removes one row by id. Only deleteMessageImage
 * lets exceptions reach the caller.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.message.MessageImage;

import c.g.b.menu.Logger;

import java.util.HashMap;

public class MessageImageDao {
    private static String TAG = "MessageImageDao";
    private static MessageImageDao instance = null;
    private SQLiteDatabase readDb, writeDb;

    private MessageImageDao(ApplicationController app) {
        app.getDbHelper();
        readDb = DatabaseHelper.getReadableDb();
        app.getDbHelper();
        writeDb = DatabaseHelper.getWritableDb();
    }

    public static synchronized MessageImageDao getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new MessageImageDao(app);
        }
        return instance;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    /**
     * Returns the new row id, or -1 when there is no handle, SQLite rejects the row, or an
     * exception is thrown; time_upload is stored as the text form of getTimeUpload.
     */
    public long insert(MessageImage messageImage) {
        try {
            if (writeDb == null) return -1;
            ContentValues values = new ContentValues();
            values.put("path_ori", messageImage.getPathOri());
            values.put("path_new", messageImage.getPathNew());
            values.put("data_response", messageImage.getDataResponse());
            values.put("time_upload", String.valueOf(messageImage.getTimeUpload()));
            values.put("ratio", messageImage.getRatio());
            long id = writeDb.insert("MessageImage", null, values);
            Logger.d(TAG, "insertMessageImageUpload  success " + id);
            return id;
        } catch (Exception e) {
            Logger.e(TAG, "insertMessageImageUpload fail", e);
            return -1;
        }
    }

    public HashMap<String, MessageImage> getAllMessageImages() {
        String GET_ALL_TABLE = "SELECT * FROM MessageImage";
        Cursor cursor = null;
        HashMap<String, MessageImage> messageImages = new HashMap<>();
        try {
            // No handle gives null. An empty table gives an empty map, and a failure part-way
            // through keeps the entries read so far.
            if (readDb == null) return null;
            cursor = readDb.rawQuery(GET_ALL_TABLE, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(0);
                        String pathOri = cursor.getString(1);
                        String pathNew = cursor.getString(2);
                        String dataResponse = cursor.getString(3);
                        String timeUpload = cursor.getString(4);
                        long timeChat = cursor.getLong(5);
                        String ratio = cursor.getString(6);
                        MessageImage messageImage = new MessageImage(id, pathOri, pathNew, dataResponse, timeUpload, timeChat, ratio);
                        // Keyed by path_ori, so when two rows share an original path, only the
                        // later one from the cursor stays in the map.
                        messageImages.put(pathOri, messageImage);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "getAllLog", e);
        } finally {
            closeCursor(cursor);
        }
        return messageImages;
    }

    public void deleteMessageImage(long idMessageImage) {
        String where = "id = " + idMessageImage;
        // Not wrapped in try, so a missing handle or a database error reaches the caller; an id
        // with no matching row changes nothing.
        writeDb.delete("MessageImage", where, null);
    }
}
