/*
 * Caches a list of MediaModel records in the SQLite table allmodel through a lazily created
 * singleton. The singleton holds a readable and a writable database handle, both taken from
 * DatabaseHelper when it is constructed. Rows are written by mapping each model to named columns
 * in mediaToValues and read back by column position in cursorToMedia, so the table's column order
 * must match the positions used on read. A typical refresh is deleteAllMedia, then
 * insertListMedia, then getAllMedia to read the cache back.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;

import c.g.b.menu.Logger;

import java.util.ArrayList;

public class MediaStore2 {
    private static String TAG = "MediaStore2";
    private static MediaStore2 instance;
    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;

    private MediaStore2(ApplicationController app) {
        app.getDbHelper();
        readDb = DatabaseHelper.getReadableDb();
        app.getDbHelper();
        writeDb = DatabaseHelper.getWritableDb();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the app argument is
     * used only by the call that creates it.
     */
    public static synchronized MediaStore2 getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new MediaStore2(app);
        }
        return instance;
    }

    /**
     * Reads by position, so the table must hold image at index 3, media_url at 4 and url at 5,
     * even though mediaToValues puts them in a different order (it writes by name, where order
     * does not matter).
     */
    private MediaModel cursorToMedia(Cursor cursor) {
        MediaModel song = new MediaModel();
        song.setId(cursor.getString(0));
        song.setName(cursor.getString(1));
        song.setSinger(cursor.getString(2));
        song.setImage(cursor.getString(3));
        song.setMedia_url(cursor.getString(4));
        song.setUrl(cursor.getString(5));
        song.setType(cursor.getInt(6));
        song.setCrbtCode(cursor.getString(7));
        song.setCrbtPrice(cursor.getString(8));
        return song;
    }

    private void closeCursor(Cursor cursor){
        if(cursor!=null)
            cursor.close();
    }

    /**
     * Returns null when readDb is null, when the table has no rows, or when the query fails before
     * any row is read; otherwise it returns a list in cursor order. If mapping fails part way, the
     * rows read so far are returned, and the finally block closes the cursor in every case.
     */
    public ArrayList<MediaModel> getAllMedia(){
        ArrayList<MediaModel> songModels = null;
        Cursor cursor = null;
        try {
            if (readDb == null) {
                return null;
            }
            String query = "SELECT * FROM allmodel";
            cursor = readDb.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                songModels = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        MediaModel mediaModel = cursorToMedia(cursor);
                        songModels.add(mediaModel);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return songModels;
    }

    /**
     * A null or empty list does nothing.
     */
    public void insertListMedia(ArrayList<MediaModel> mediaModels){
        if (mediaModels != null && !mediaModels.isEmpty()) {
            try {
                // All inserts share one transaction: if any step throws, setTransactionSuccessful
                // is skipped and endTransaction rolls back every row of the batch.
                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
                // so such a row is skipped without aborting the others.
                writeDb.beginTransaction();
                try {
                    for (MediaModel item : mediaModels) {
                        ContentValues values = mediaToValues(item);
                        writeDb.insert("allmodel", null, values);
                    }

                    writeDb.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error(TAG, "Exception", ex);
                } finally {
                    writeDb.endTransaction();
                }
            } catch (Exception e) {
                // Catches failures of beginTransaction or endTransaction themselves.
                Logger.error(TAG, "Exception", e);
            }
        }
    }

    /**
     * Removes every row but keeps the table; failures are logged, not thrown.
     */
    public void deleteAllMedia() {
        try{
            writeDb.execSQL("DELETE FROM allmodel");
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
    }

    /**
     * The model's own id string is stored in the id column, so uniqueness depends on the ids the
     * models carry.
     */
    private ContentValues mediaToValues(MediaModel mediaModel){
        ContentValues values = new ContentValues();
        values.put("id", mediaModel.getId());
        values.put("name", mediaModel.getName());
        values.put("singer", mediaModel.getSinger());
        values.put("media_url", mediaModel.getMedia_url());
        values.put("url", mediaModel.getUrl());
        values.put("image", mediaModel.getImage());
        values.put("type", mediaModel.getType());
        values.put("crbt_code", mediaModel.getCrbtCode());
        values.put("crbt_price", mediaModel.getCrbtPrice());
        return values;
    }
}
