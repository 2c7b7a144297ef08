/*
 * Stores and reads poll JSON in the poll table, keyed by poll_id, through one shared instance that
 * takes its connections from DatabaseHelper when it is built. getContent is the only read path:
 * hasPoll checks its result for null and getPoll parses it with PollHelper. insertPoll and
 * updatePoll report success as a boolean and log any exception instead of throwing. Callers
 * therefore pick one of the two themselves, for instance by checking hasPoll first.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.helper.action.PollHelper;

import c.g.b.menu.Logger;

/**
 * The polls of the chats (table poll): each poll's JSON, as PollHelper writes and reads it, by
 * poll id.
 */
public class PollDao {
    private static final String TAG = "PollDao";
    private static PollDao instance;
    private final ApplicationController app;
    private final SQLiteDatabase writableDb;
    private final SQLiteDatabase readableDb;

    private PollDao(ApplicationController app) {
        this.app = app;
        // The connections are taken once here, so DatabaseHelper.getInstance must have run before
        // this DAO is first requested.
        writableDb = DatabaseHelper.getWritableDb();
        readableDb = DatabaseHelper.getReadableDb();
    }

    /**
     * The app argument is used only by the first call; every later call returns the existing
     * instance.
     */
    public static synchronized PollDao getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new PollDao(app);
        }
        return instance;
    }

    private String getContent(String pollId) {
        Cursor cursor = null;
        try {
            cursor = readableDb.rawQuery("SELECT content FROM poll WHERE poll_id = ?", new String[]{pollId});
            // poll_id is the primary key, so there is at most one row. A stored NULL content reads
            // as null, the same as no row at all.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            Logger.error(TAG, "getContent", e);
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public boolean hasPoll(String pollId) {
        // A row whose content is NULL therefore counts as no poll.
        return getContent(pollId) != null;
    }

    /** The stored poll, or null when there is none. */
    public Poll getPoll(String pollId) {
        String content = getContent(pollId);
        return content == null ? null : PollHelper.getInstance(app).parsePollFromString(content);
    }

    public boolean insertPoll(String pollId, String json) {
        try {
            ContentValues values = new ContentValues();
            values.put("poll_id", pollId);
            values.put("content", json);
            // insert returns -1 on failure. Inserting an id that already exists breaks the primary
            // key, so the method returns false and the stored row stays as it was.
            return writableDb.insert("poll", null, values) != -1;
        } catch (Exception e) {
            Logger.error(TAG, "insertPoll", e);
            return false;
        }
    }

    /** True when a stored poll was replaced. */
    public boolean updatePoll(String pollId, String json) {
        try {
            ContentValues values = new ContentValues();
            values.put("content", json);
            // update returns the number of rows changed. An unknown id changes none, so the result
            // is false and no row is inserted.
            return writableDb.update("poll", values, "poll_id = ?", new String[]{pollId}) > 0;
        } catch (Exception e) {
            Logger.error(TAG, "updatePoll", e);
            return false;
        }
    }
}
