package app.database.dao;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseHelperTest {

    /**
     * table_info yields one row per column, with the column name at index 1. The table name is
     * joined into the SQL as is, and only the fixed names below are passed.
     */
    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) names.add(cursor.getString(1));
        }
        return names;
    }

    /** The row keys the DAOs update and delete by are the tables' own columns. */
    @Test
    public void tablesHaveTheKeysTheDaosSelectBy() {
        // The returned helper is unused; the call builds it with the application before the static
        // getWritableDb below is used.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = DatabaseHelper.getWritableDb();

        assertTrue(columns(db, "non_contact_table").contains("non_contact_id"));
        assertTrue(columns(db, "sticker_table").contains("sticker_id"));
        assertTrue(columns(db, "poll").contains("poll_id"));
        assertTrue(columns(db, "event_message").contains("mesage_id"));
        assertTrue(columns(db, "call_history_detail").contains("history_id"));
        assertTrue(columns(db, "STRANGER_TABLE").contains("id"));
    }
}
