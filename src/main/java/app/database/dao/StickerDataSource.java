/*
 * Persists sticker collections, sticker items and recently used stickers in three SQLite tables
 * through one lazily created shared instance. Model objects are turned into ContentValues by
 * column name before insert or update. Rows are rebuilt from SELECT * cursors by column position,
 * so reads depend on each table's declared column order. Batch writes, and insertCollection, run
 * inside one transaction per call, so an exception thrown on any element rolls the whole call
 * back; the other single-row writes run without one. Database errors raised inside the calls are
 * caught and logged rather than thrown, so callers see failure at most as a -1 row id or a short
 * or empty list.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.helper.TextHelper;
import c.g.b.menu.Logger;

import java.util.ArrayList;
import java.util.List;

public class StickerDataSource {
    /**
     * Sole instance, created on the first getInstance call and reused afterwards.
     */
    private static StickerDataSource instance;
    /**
     * Both handles are fetched once from DatabaseHelper at construction and kept for the life of
     * the instance; methods that check them for null skip their work when they are missing.
     */
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;
    private static String TAG = StickerDataSource.class.getSimpleName();

    private StickerDataSource(ApplicationController app) {

        writableDb = DatabaseHelper.getWritableDb();
        readableDb = DatabaseHelper.getReadableDb();
    }

    /**
     * Synchronized so two threads arriving together cannot each build an instance; later calls
     * ignore the argument and return the first instance.
     */
    public static synchronized StickerDataSource getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new StickerDataSource(app);
        }
        return instance;
    }

    /**
     * Accepts null so finally blocks can call it even when the query never ran or rawQuery threw.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Maps a sticker to sticker_table columns by name; the two download flags are stored as 1 or
     * 0, and cursorToSticker turns any nonzero value back into true.
     */
    private ContentValues toValues(StickerItem item) {
        ContentValues values = new ContentValues();
        values.put("item_id", item.getItemId());
        values.put("collection_id", item.getCollectionId());
        values.put("type", item.getType());
        values.put("image_path", item.getImagePath());
        values.put("voice_path", item.getVoicePath());
        if (item.isDownloadImg()) {
            values.put("is_download_image", 1);
        } else {
            values.put("is_download_image", 0);
        }
        if (item.isDownloadVoice()) {
            values.put("is_download_voice", 1);
        } else {
            values.put("is_download_voice", 0);
        }
        return values;
    }

    /**
     * Only item id, collection id and time go into sticker_recent_table; the recent row's own id
     * is not written, so an insert gets a fresh one and an update keeps the existing one.
     */
    private ContentValues toRecentValues(StickerItem item) {
        ContentValues values = new ContentValues();
        values.put("recent_item_id", item.getItemId());
        values.put("recent_collection_id", item.getCollectionId());
        values.put("recent_time", item.getRecentTime());
        return values;
    }

    /**
     * Inserts all collections in one transaction and writes each new row id back through
     * setLocalId; SQLiteDatabase.insert reports -1 for a row it could not add. If an exception
     * leaves the loop, endTransaction runs without setTransactionSuccessful and the whole batch is
     * rolled back.
     */
    public void insertCollections(List<StickerCollection> stickerCollections) {
        if (stickerCollections == null || stickerCollections.isEmpty() || writableDb == null) {
            return;
        }
        // The outer try also catches failures from beginTransaction and endTransaction themselves.
        try {
            writableDb.beginTransaction();
            try {
                ContentValues values;
                for (StickerCollection collection : stickerCollections) {
                    values = toCollectionValues(collection);
                    long id = writableDb.insert("STICKER_COLLECTION", null, values);
                    collection.setLocalId(id);
                }
                // Without this mark, the endTransaction in finally rolls back instead of
                // committing.
                writableDb.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.error(TAG, "Exception", ex);
            } finally {
                writableDb.endTransaction();
            }
        }catch (Exception e){
            Logger.error(TAG, "Exception", e);
        }
    }

    /**
     * Never returns null: the list is empty when the handle is missing, the table has no rows or
     * the query fails at once, and rows read before a later failure are still returned.
     */
    public List<StickerCollection> getAllCollections() {
        Cursor cursor = null;
        List<StickerCollection> collections = new ArrayList<>();
        try {
            if (readableDb != null) {
                String sql = "SELECT * FROM STICKER_COLLECTION";
                cursor = readableDb.rawQuery(sql, null);
                if (cursor != null && cursor.getCount() > 0) {
                    collections = new ArrayList<StickerCollection>();
                    if (cursor.moveToFirst()) {
                        do {
                            StickerCollection collection = cursorToCollection(cursor);
                            collections.add(collection);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getAllStrangerPhoneNumber ", ex);
        } finally {
            closeCursor(cursor);
        }
        return collections;
    }

    /**
     * Single-item form of insertCollections, still inside a transaction; the local id becomes -1
     * when insert itself reports failure.
     */
    public void insertCollection(StickerCollection collection) {
        if (collection == null || writableDb == null) {
            return;
        }
        try {
            writableDb.beginTransaction();
            try {
                ContentValues values;
                values = toCollectionValues(collection);
                long id = writableDb.insert("STICKER_COLLECTION", null, values);
                collection.setLocalId(id);
                writableDb.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.error(TAG, "Exception", ex);
            } finally {
                writableDb.endTransaction();
            }
        }catch (Exception e){
            Logger.error(TAG, "Exception", e);
        }
    }

    /**
     * Matches rows by server id, not local id, and overwrites every column that toCollectionValues
     * supplies. Example: server id 42 gives the clause COLLECTION_SERVER_ID = 42.
     */
    public void updateCollection(StickerCollection collection) {
        if (collection == null) {
            return;
        }
        try {
            String where = "COLLECTION_SERVER_ID = " + collection.getServerId();
            writableDb.update("STICKER_COLLECTION", toCollectionValues(collection), where, null);
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
        }
    }

    /**
     * Batch form of updateCollection inside one transaction; an element whose server id matches no
     * row changes nothing, and the loop goes on.
     */
    public void updateCollections(List<StickerCollection> stickerCollections) {
        if (stickerCollections == null || stickerCollections.isEmpty()) {
            return;
        }
        try {
            writableDb.beginTransaction();
            try {
                for (StickerCollection collection : stickerCollections) {
                    String where = "COLLECTION_SERVER_ID = " + collection.getServerId();
                    writableDb.update("STICKER_COLLECTION", toCollectionValues(collection), where, null);
                }
                writableDb.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.error(TAG, "Exception", ex);
            } finally {
                writableDb.endTransaction();
            }
        }catch (Exception e){
            Logger.error(TAG, "Exception", e);
        }
    }

    /**
     * Builds the STICKER_COLLECTION row by column name, so put order does not matter here, but the
     * read order in cursorToCollection does. The downloaded and new flags become 1 or 0, and
     * lastSticky is stored as its decimal string and parsed back on read.
     */
    private ContentValues toCollectionValues(StickerCollection collection) {
        ContentValues values = new ContentValues();
        values.put("COLLECTION_SERVER_ID", collection.getServerId());
        values.put("COLLECTION_NUMBER", collection.getNumberSticker());
        if (collection.isDownloaded()) {
            values.put("COLLECTION_DOWNLOADED", 1);
        } else {
            values.put("COLLECTION_DOWNLOADED", 0);
        }
        values.put("COLLECTION_ICON_PATH", collection.getCollectionIconPath());
        values.put("COLLECTION_TYPE", collection.getCollectionType());
        values.put("COLLECTION_NAME", collection.getCollectionName());
        values.put("COLLECTION_COLUMN_10", collection.getCollectionState());
        values.put("COLLECTION_IMAGE_PREVIEW", collection.getCollectionPreviewPath());
        values.put("COLLECTION_COLUMN_9", String.valueOf(collection.getLastSticky()));

        if (collection.isNew()) {
            values.put("IS_NEW", 1);
        } else {
            values.put("IS_NEW", 0);
        }
        values.put("COLLECTION_IS_DEFAULT", collection.isDefault());
        // Zero means no local update time, so the column is left out: an update keeps the stored
        // value, and an insert leaves it to whatever the table supplies.
        if (collection.getLastLocalUpdate() != 0) {
            values.put("COLLECTION_LAST_LOCAL_UPDATE", collection.getLastLocalUpdate());
        }
        values.put("COLLECTION_PREFIX", collection.getCollectionPrefix());
        values.put("COLLECTION_IS_STICKY", collection.isSticky());
        values.put("COLLECTION_LAST_SERVER_UPDATE", collection.getLastServerUpdate());
        values.put("COLLECTION_LAST_ITEM_UPDATE", collection.getLastInfoUpdate());
        values.put("COLLECTION_ORDER", collection.getOrder());
        return values;
    }

    /**
     * Reads by position and assumes SELECT * returns columns in this order: local id, server id,
     * sticker count, downloaded flag, icon path, name, type, preview path, last sticky, state, new
     * flag, default, last local update, prefix, sticky, last server update, last item update,
     * order. Adding or reordering table columns shifts every index after the change.
     */
    public StickerCollection cursorToCollection(Cursor cursor) {
        StickerCollection collection = new StickerCollection();
        collection.setLocalId(cursor.getInt(0));
        collection.setServerId(cursor.getInt(1));
        collection.setNumberSticker(cursor.getInt(2));

        // Any nonzero stored value reads as downloaded, matching the 1 that toCollectionValues
        // writes.
        if (cursor.getInt(3) == 0) {
            collection.setDownloaded(false);
        } else {
            collection.setDownloaded(true);
        }
        collection.setCollectionIconPath(cursor.getString(4));
        collection.setCollectionName(cursor.getString(5));
        collection.setCollectionType(cursor.getInt(6));
        collection.setCollectionPreviewPath(cursor.getString(7));
        // Column 8 holds lastSticky as text, so it goes through TextHelper.parseLong with 0L as
        // the second argument.
        collection.setLastSticky(TextHelper.parseLong(cursor.getString(8), 0L));
        collection.setCollectionState(cursor.getInt(9));

        if (cursor.getInt(10) == 0) {
            collection.setIsNew(false);
        } else {
            collection.setIsNew(true);
        }
        collection.setIsDefault(cursor.getInt(11));
        collection.setLastLocalUpdate(cursor.getLong(12));
        collection.setCollectionPrefix(cursor.getString(13));
        collection.setIsSticky(cursor.getInt(14));
        collection.setLastServerUpdate(cursor.getLong(15));
        collection.setLastInfoUpdate(cursor.getLong(16));
        collection.setOrder(cursor.getInt(17));
        return collection;
    }

    /**
     * Clears collections and stickers but not sticker_recent_table, which deleteAllRecent clears
     * on its own.
     */
    public void deleteAllTables() {
        try {
            writableDb.execSQL("DELETE FROM STICKER_COLLECTION");
            writableDb.execSQL("DELETE FROM sticker_table");
        } catch (Exception ex) {
            Logger.error(TAG, "deleteAllTable", ex);
        }
    }

    /**
     * Same transaction pattern as insertCollections; each item's id becomes its new sticker_table
     * row id, which updateStickers, updateSticker and deleteStickers later match on.
     */
    public void insertStickers(List<StickerItem> stickerItemList) {
        if (stickerItemList == null || stickerItemList.isEmpty() || writableDb == null) {
            return;
        }
        try {
            writableDb.beginTransaction();
            try {
                ContentValues values;
                for (StickerItem item : stickerItemList) {
                    values = toValues(item);
                    long id = writableDb.insert("sticker_table", null, values);
                    item.setId(id);
                }
                writableDb.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.error(TAG, "Exception", ex);
            } finally {
                writableDb.endTransaction();
            }
        }catch (Exception e){
            Logger.error(TAG, "Exception", e);
        }
    }

    /**
     * Runs without a transaction, and the item must be non-null: toValues runs before the try, so
     * a null item throws to the caller instead of being logged.
     */
    public void insertSticker(StickerItem item) {
        ContentValues values;
        values = toValues(item);
        try {
            long id = writableDb.insert("sticker_table", null, values);
            item.setId(id);
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
        }
    }

    /**
     * Matches each row on sticker_id, the local id assigned by insertStickers or insertSticker.
     * Example: an item with id 7 rewrites every mapped column of the row where sticker_id = 7.
     */
    public void updateStickers(List<StickerItem> stickerItemList) {
        if (stickerItemList == null || stickerItemList.isEmpty() || writableDb == null) {
            return;
        }
        try {
            writableDb.beginTransaction();
            try {
                for (StickerItem item : stickerItemList) {
                    ContentValues contentValues = toValues(item);
                    String where = "sticker_id = " + item.getId();
                    writableDb.update("sticker_table", contentValues, where, null);
                }
                writableDb.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.error(TAG, "Exception", ex);
            } finally {
                writableDb.endTransaction();
            }
        }catch (Exception e){
            Logger.error(TAG, "Exception", e);
        }
    }

    /**
     * Single-item form of updateStickers, keyed on the same sticker_id, without a transaction.
     */
    public void updateSticker(StickerItem sticker) {
        if (sticker == null || writableDb == null) {
            return;
        }
        try {
            String where = "sticker_id = " + sticker.getId();
            writableDb.update("sticker_table", toValues(sticker), where, null);
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
        }
    }

    /**
     * Deletes every listed item in one transaction, using the same sticker_id key as the updates.
     */
    public void deleteStickers(List<StickerItem> stickerItemList) {
        if (stickerItemList == null || stickerItemList.isEmpty() || writableDb == null) {
            return;
        }
        try {
            writableDb.beginTransaction();
            try {
                for (StickerItem item : stickerItemList) {
                    String where = "sticker_id = " + item.getId();
                    writableDb.delete("sticker_table",  where, null);
                }
                writableDb.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.error(TAG, "Exception", ex);
            } finally {
                writableDb.endTransaction();
            }
        }catch (Exception e){
            Logger.error(TAG, "Exception", e);
        }
    }

    /**
     * Recent rows are keyed by their own id column, which cursorToRecent places in the item's id.
     * The ids passed here should therefore be those read by getRecentStickers, not sticker_table
     * ids.
     */
    public void deleteRecents(List<StickerItem> stickerItemList) {
        if (stickerItemList == null || stickerItemList.isEmpty() || writableDb == null) {
            return;
        }
        try {
            writableDb.beginTransaction();
            try {
                for (StickerItem item : stickerItemList) {
                    String where = "id = " + item.getId();
                    writableDb.delete("sticker_recent_table",  where, null);
                }
                writableDb.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.error(TAG, "Exception", ex);
            } finally {
                writableDb.endTransaction();
            }
        }catch (Exception e){
            Logger.error(TAG, "Exception", e);
        }
    }

    /**
     * Rewrites only item id, collection id and recent time of the recent row whose id matches.
     */
    public void updateRecent(StickerItem recent) {
        if (recent == null) {
            return;
        }
        try {
            String where = "id = " + recent.getId();
            writableDb.update("sticker_recent_table", toRecentValues(recent), where, null);
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
        }
    }

    /**
     * Removes one recent row by its own id, the same key deleteRecents uses.
     */
    public void deleteRecent(StickerItem recent) {
        if (recent == null) {
            return;
        }
        try {
            String where = "id = " + recent.getId();
            writableDb.delete("sticker_recent_table", where, null);
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
        }
    }

    /**
     * Empties the recent list and leaves collections and stickers untouched.
     */
    public void deleteAllRecent() {
        try {
            writableDb.execSQL("DELETE FROM sticker_recent_table");
        } catch (Exception ex) {
            Logger.error(TAG, "deleteAllTable", ex);
        }
    }

    /**
     * Returns every sticker_table row as an item; the list is empty, never null, when the handle
     * is missing, the table has no rows or the query fails at once.
     */
    public ArrayList<StickerItem> getAllStickers() {
        Cursor cursor = null;
        ArrayList<StickerItem> list = new ArrayList<>();
        try {
            if (readableDb != null) {
                String sql = "SELECT * FROM sticker_table";
                cursor = readableDb.rawQuery(sql, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            StickerItem item = cursorToSticker(cursor);
                            list.add(item);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Builds items with cursorToRecent, so only id, item id, collection id and recent time are
     * filled, and other item fields keep their defaults.
     */
    public ArrayList<StickerItem> getRecentStickers() {
        Cursor cursor = null;
        ArrayList<StickerItem> list = new ArrayList<>();
        try {
            if (readableDb != null) {
                String sql = "SELECT * FROM sticker_recent_table";
                cursor = readableDb.rawQuery(sql, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            StickerItem item = cursorToRecent(cursor);
                            list.add(item);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns the new recent row id, or -1 when the insert fails or throws. Unlike insertSticker,
     * the id is not written back to the item, so callers must keep the return value. The item must
     * be non-null, because toRecentValues runs outside the try.
     */
    public long insertRecent(StickerItem recent) {
        long id = -1;
        ContentValues values;
        values = toRecentValues(recent);
        try {
            id = writableDb.insert("sticker_recent_table", null, values);
        } catch (Exception ex) {
            Logger.error(TAG, "Exception", ex);
        }
        return id;
    }

    /**
     * Column positions must follow sticker_table's declared order: local id, item id, collection
     * id, type, image path, voice path, then the two download flags; a flag reads as true for any
     * nonzero value, such as the 1 written by toValues.
     */
    public StickerItem cursorToSticker(Cursor cursor) {
        StickerItem item = new StickerItem();
        item.setId(cursor.getLong(0));
        item.setItemId(cursor.getInt(1));
        item.setCollectionId(cursor.getInt(2));
        item.setType((cursor.getString(3)));
        item.setImagePath(cursor.getString(4));
        item.setVoicePath(cursor.getString(5));
        if (cursor.getInt(6) == 0) {
            item.setDownloadImg(false);
        } else {
            item.setDownloadImg(true);
        }
        if (cursor.getInt(7) == 0) {
            item.setDownloadVoice(false);
        } else {
            item.setDownloadVoice(true);
        }
        return item;
    }

    /**
     * Reads sticker_recent_table by position: the row id becomes the item's id, and positions 1, 3
     * and 4 fill item id, collection id and recent time.
     */
    public StickerItem cursorToRecent(Cursor cursor) {
        StickerItem item = new StickerItem();
        item.setId(cursor.getLong(0));
        item.setItemId(cursor.getInt(1));
        item.setCollectionId(cursor.getInt(3));
        item.setRecentTime(cursor.getLong(4));
        return item;
    }
}
