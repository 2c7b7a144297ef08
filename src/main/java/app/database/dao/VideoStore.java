/*
 * Keeps collections of videos in the SQLite table VIDEO, one row per entry, holding a videoId, a
 * type string taken from SaveLaterOption.VALUE (SAVED or LATER) and the Video serialized to JSON
 * with Gson. Public methods check membership, add a video to or remove it from one collection, or
 * list a collection. Every add first calls trimVideos, so a type that already has 50 rows loses
 * its oldest before the new row goes in. Single lookups return the newest matching row, and
 * listing also purges rows whose video id is empty.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Video;

import app.model.message.SaveLaterOption;
import c.g.b.menu.Logger;

import java.util.ArrayList;

public final class VideoStore {
    private static final String TAG = "VideoStore";
    private static VideoStore instance;
    private SQLiteDatabase writeDb, readDb;
    /**
     * serializeSpecialFloatingPointValues lets toJson write NaN and infinite numbers instead of
     * throwing on them.
     */
    private Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    private VideoStore(final ApplicationController app) {
        app.getDbHelper();
        readDb = DatabaseHelper.getReadableDb();
        app.getDbHelper();
        writeDb = DatabaseHelper.getWritableDb();
    }

    public static synchronized VideoStore getInstance(final ApplicationController app) {
        if (instance == null) {
            instance = new VideoStore(app);
        }
        return instance;
    }

    private void removeSaved(final Video video) {
        removeVideo(video, SaveLaterOption.SAVED);
    }

    private void removeLater(final Video video) {
        removeVideo(video, SaveLaterOption.LATER);
    }

    private Video getSaved(final Video video) {
        return loadVideo(video, SaveLaterOption.SAVED);
    }

    private Video getLater(final Video video) {
        return loadVideo(video, SaveLaterOption.LATER);
    }

    private void insertSaved(final Video video) {
        insertVideo(video, SaveLaterOption.SAVED);
    }

    private void insertLater(final Video video) {
        insertVideo(video, SaveLaterOption.LATER);
    }

    public boolean isSaved(final Video video) {
        return getSaved(video) != null;
    }

    public boolean isLater(final Video video) {
        return getLater(video) != null;
    }

    /**
     * Follows the video's own save flag: true inserts a row, and false deletes every SAVED row for
     * its id. There is no existence check, so repeated true calls add duplicate rows, and lookups
     * then read the newest one.
     */
    public void updateSaved(final Video video) {
        if (video.isSave()) {
            trimVideos(SaveLaterOption.SAVED.VALUE);
            insertSaved(video);
        } else {
            removeSaved(video);
        }
    }

    /**
     * Checks before inserting, so a video that is already saved gets no second row.
     */
    public void saveIfMissing(final Video video) {
        if (!isSaved(video)) {
            trimVideos(SaveLaterOption.SAVED.VALUE);
            insertSaved(video);
        }
    }

    public void addLaterIfMissing(final Video video) {
        if (!isLater(video)) {
            trimVideos(SaveLaterOption.LATER.VALUE);
            insertLater(video);
        }
    }

    private Video loadVideo(final Video video,
                            final SaveLaterOption option) {
        return queryVideo(video, option.VALUE);
    }

    private void insertVideo(final Video video,
                             final SaveLaterOption option) {
        insertVideoRecord(video, option.VALUE);
    }

    private Video queryVideo(final Video video,
                             final String type) {
        Cursor cursor = null;
        try {
            if (readDb == null)
                return null;
            // ORDER BY ID DESC together with moveToFirst picks the most recently inserted row when
            // duplicates exist.
            String sql = "SELECT * FROM VIDEO WHERE videoId = ? AND type = ? ORDER BY ID DESC";
            cursor = readDb.rawQuery(sql, new String[]{video.getId(), type});

            if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return null;
            }
            final String json = cursor.getString(cursor.getColumnIndex("content"));
            return gson.fromJson(json, Video.class);
        } catch (Exception ex) {
            // Any failure, including unparsable JSON, yields null, so isSaved and isLater report
            // false.
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    private void insertVideoRecord(final Video video, final String type) {
        try {
            if (writeDb == null)
                return;
            ContentValues values = new ContentValues();
            values.put("videoId", video.getId());
            values.put("type", type);
            // The whole Video object is stored as JSON; loading rebuilds it from that JSON, not
            // from the caller's current object.
            values.put("content", gson.toJson(video));
            writeDb.insert("VIDEO", null, values);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    public void updateWatchLater(Video video) {
        if (video.isWatchLater()) {
            trimVideos(SaveLaterOption.LATER.VALUE);
            insertLater(video);
        } else {
            removeLater(video);
        }
    }


    /**
     * Returns the videos stored with the given type.
     */
    public ArrayList<Video> getVideosByType(String type) {
        return queryVideosByType(type);
    }

    /**
     * Removes the video stored with the given option.
     */
    private void removeVideo(Video video, SaveLaterOption option) {
        deleteVideoRecord(video, option.VALUE);
    }


    private ArrayList<Video> queryVideosByType(String type) {
        // Runs before the query so that rows stored with an empty videoId never reach the result.
        removeInvalidVideos();

        ArrayList<Video> videos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Returns null only when readDb is null; otherwise it returns a list, which is empty
            // when nothing matches or the query fails, and partial if an error occurs mid-loop.
            if (readDb == null)
                return null;
            String sql = "SELECT * FROM VIDEO WHERE type = ? ORDER BY ID DESC";
            cursor = readDb.rawQuery(sql, new String[]{type});

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    final String json = cursor.getString(cursor.getColumnIndex("content"));
                    Video video = gson.fromJson(json, Video.class);
                    // rows without a video id are dropped instead of returned
                    if (video != null && TextUtils.isEmpty(video.getId())) {
                        deleteVideoRecord(video, type);
                    } else if (video != null) {
                        videos.add(video);
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {

        } finally {
            closeCursor(cursor);
        }

        return videos;
    }

    private void deleteVideoRecord(Video video, final String type) {
        try {
            if (writeDb == null)
                return;

            // Removes every row with that id and type, so all duplicates go at once.
            writeDb.delete("VIDEO",
                    "videoId = ? AND type = ?",
                    new String[]{video.getId(), type});
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Deletes the oldest video of the type once 50 or more of that type are stored.
     */
    private void trimVideos(String type) {
        try {
            if (writeDb == null)
                return;
            // Example: with 50 LATER rows, ids 3 to 52, the row with id 3 is deleted before the
            // caller inserts, leaving 50 again; with 49 rows nothing is deleted. Errors are
            // ignored.
            final String DATABASE_LIMITING_QUERY =
                    "DELETE FROM VIDEO WHERE id = (SELECT MIN(id) FROM VIDEO WHERE type = ? ) AND " +
                            "(SELECT COUNT(id) FROM VIDEO WHERE type = ?) >= ? ;";
            writeDb.execSQL(DATABASE_LIMITING_QUERY, new Object[]{
                    type,
                    type,
                    50
            });
        } catch (Exception ignored) {

        }
    }

    private void removeInvalidVideos() {
        try {
            if (writeDb == null)
                return;

            // Matches only rows whose videoId is the empty string, of any type; rows with a NULL
            // videoId are not matched by =.
            writeDb.delete("VIDEO",
                    "videoId = ? ",
                    new String[]{""});
        } catch (Exception ignored) {

        }
    }
}
