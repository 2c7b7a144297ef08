/*
 * Opens one SQLite database file at schema version 1 and creates every table and index listed in
 * SCHEMA when the file is first made. getInstance builds the single helper from the application
 * context. The static getWritableDb and getReadableDb then go through that instance, so
 * getInstance must have run first. An upgrade logs the versions and reruns the same statements.
 * Because each one uses IF NOT EXISTS, an upgrade only adds missing tables or indexes and leaves
 * existing tables and their columns as they are.
 */
package app.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import c.g.b.menu.Logger;

/**
 * The app's SQLite database and its schema. The DAOs of this package read rows by column
 * position ("SELECT *"), so each table's columns are declared here in the order they read them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    /**
     * Changing the file name makes the app start on a new, empty database and leaves the old file
     * unused.
     */
    private static final String DATABASE_NAME = "reeng.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older file is
     * opened. onUpgrade only reruns the CREATE IF NOT EXISTS statements, so a column added to an
     * existing table here never reaches a device that already has that table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The statements run in array order, and each index follows the message table it refers to.
     * Because the DAOs read columns by position, a column inserted in the middle of a table shifts
     * every later position they read. Every statement is IF NOT EXISTS, so running the array again
     * skips whatever already exists.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS message (id INTEGER PRIMARY KEY AUTOINCREMENT, packet_id TEXT,"
                    + " is_read INTEGER DEFAULT 0, receiver TEXT, sender TEXT, time INTEGER, status INTEGER,"
                    + " is_send INTEGER DEFAULT 0, file_type TEXT, file_path TEXT, duration INTEGER,"
                    + " chat_mode INTEGER, file_name TEXT, type TEXT, server_file_id INTEGER,"
                    + " file_size INTEGER, delivered_members TEXT, MESSAGE_MUSIC_STATE INTEGER,"
                    + " IMAGE_URL TEXT, MESSAGE_DIRECTION TEXT, MY_REACTION INTEGER, ROOM_INFO TEXT,"
                    + " MESSAGE_REPLY_DETAIL TEXT, TAG_CONTENT TEXT, MESSAGE_FILE_ID_NEW TEXT,"
                    + " MESSAGE_TARGET_ID_E2E TEXT, MESSAGE_EXPIRED INTEGER, DIRECT_LINK_MEDIA TEXT,"
                    + " REACTION TEXT, extra_info TEXT, retry_count INTEGER DEFAULT 0, content TEXT,"
                    + " thread_id INTEGER)",
            "CREATE INDEX IF NOT EXISTS message_thread ON message (thread_id)",
            "CREATE INDEX IF NOT EXISTS message_packet ON message (packet_id)",
            "CREATE TABLE IF NOT EXISTS thread (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " THREAD_IS_GROUP INTEGER, numbers TEXT, thread_chat_room_id TEXT,"
                    + " thread_is_joined INTEGER, num_unread_msg INTEGER, time_last_change INTEGER,"
                    + " draft_msg TEXT, background TEXT, last_time_share_music INTEGER,"
                    + " last_time_save_draft INTEGER, thread_state INTEGER, time_last_show_invite TEXT,"
                    + " last_message_id INTEGER, admin_numbers TEXT, group_class INTEGER,"
                    + " pin_message TEXT, last_time_pin INTEGER, thread_hidden INTEGER)",
            "CREATE TABLE IF NOT EXISTS event_message (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " mesage_id INTEGER, sender TEXT, time INTEGER, state INTEGER, packet_id TEXT,"
                    + " thread_id INTEGER, reaction INTEGER)",
            "CREATE TABLE IF NOT EXISTS contact (contact_id TEXT PRIMARY KEY, name TEXT,"
                    + " favorite INTEGER, name_unicode TEXT)",
            "CREATE TABLE IF NOT EXISTS non_contact_table (non_contact_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " non_contact_number TEXT, non_contact_state INTEGER, non_contact_status TEXT,"
                    + " non_contact_last_avatar TEXT, non_contact_gender INTEGER,"
                    + " non_contact_unknown_column_1 TEXT, non_contact_unknown_column_2 TEXT,"
                    + " non_contact_unknown_column_3 TEXT, non_contact_birthday_string TEXT,"
                    + " non_contact_unknown_column_4 TEXT, non_contact_albums TEXT,"
                    + " non_contact_permission INTEGER, non_contact_operator TEXT, non_contact_prekey TEXT)",
            "CREATE TABLE IF NOT EXISTS block_number (number TEXT PRIMARY KEY)",
            "CREATE TABLE IF NOT EXISTS call_history (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " friend_number TEXT, owner_number TEXT, direction INTEGER, state INTEGER,"
                    + " call_out INTEGER, time INTEGER, duration INTEGER, count INTEGER)",
            "CREATE TABLE IF NOT EXISTS call_history_detail (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " history_id INTEGER, friend_number TEXT, owner_number TEXT, direction INTEGER,"
                    + " state INTEGER, call_out INTEGER, time INTEGER, duration INTEGER)",
            "CREATE TABLE IF NOT EXISTS config_user (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT,"
                    + " value TEXT)",
            "CREATE TABLE IF NOT EXISTS TABLE_IMAGE_PROFILE (ID_IMAGE INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " TYPE_IMAGE INTEGER, IMAGE_PATH TEXT, IMAGE_URL TEXT, IS_UPLOADED INTEGER,"
                    + " TIME TEXT, ID_SERVER INTEGER, ID_SERVER_STRING TEXT)",
            "CREATE TABLE IF NOT EXISTS LOGKQI (id INTEGER PRIMARY KEY AUTOINCREMENT, info TEXT,"
                    + " content TEXT, type TEXT, comment TEXT)",
            "CREATE TABLE IF NOT EXISTS MessageImage (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " path_ori TEXT, path_new TEXT, data_response TEXT, time_upload TEXT,"
                    + " time_chat INTEGER, ratio TEXT)",
            "CREATE TABLE IF NOT EXISTS media_table (song_id TEXT PRIMARY KEY, name TEXT, singer TEXT,"
                    + " image TEXT, media_url TEXT, url TEXT, type INTEGER, crbt_code TEXT, crbt_price TEXT)",
            "CREATE TABLE IF NOT EXISTS allmodel (id TEXT, name TEXT, singer TEXT, image TEXT,"
                    + " media_url TEXT, url TEXT, type INTEGER, crbt_code TEXT, crbt_price TEXT)",
            "CREATE TABLE IF NOT EXISTS VIDEO (id INTEGER PRIMARY KEY AUTOINCREMENT, videoId TEXT,"
                    + " type TEXT, content TEXT)",
            "CREATE TABLE IF NOT EXISTS Channel (channelId TEXT PRIMARY KEY, content TEXT, timeNew TEXT)",
            "CREATE TABLE IF NOT EXISTS STICKER_COLLECTION (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " COLLECTION_SERVER_ID INTEGER, COLLECTION_NUMBER INTEGER,"
                    + " COLLECTION_DOWNLOADED INTEGER, COLLECTION_ICON_PATH TEXT, COLLECTION_NAME TEXT,"
                    + " COLLECTION_TYPE INTEGER, COLLECTION_IMAGE_PREVIEW TEXT, COLLECTION_COLUMN_9 TEXT,"
                    + " COLLECTION_COLUMN_10 INTEGER, IS_NEW INTEGER, COLLECTION_IS_DEFAULT INTEGER,"
                    + " COLLECTION_LAST_LOCAL_UPDATE INTEGER, COLLECTION_PREFIX TEXT,"
                    + " COLLECTION_IS_STICKY INTEGER, COLLECTION_LAST_SERVER_UPDATE INTEGER,"
                    + " COLLECTION_LAST_ITEM_UPDATE INTEGER, COLLECTION_ORDER INTEGER)",
            "CREATE TABLE IF NOT EXISTS sticker_table (sticker_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " item_id INTEGER, collection_id INTEGER, type TEXT, image_path TEXT,"
                    + " voice_path TEXT, is_download_image INTEGER, is_download_voice INTEGER)",
            "CREATE TABLE IF NOT EXISTS sticker_recent_table (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " recent_item_id INTEGER, recent_type TEXT, recent_collection_id INTEGER,"
                    + " recent_time INTEGER)",
            "CREATE TABLE IF NOT EXISTS STRANGER_TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " STRANGER_PHONE_NUMBER TEXT, STRANGER_PHONE_MY_NAME TEXT,"
                    + " STRANGER_PHONE_FRIEND_NAME TEXT, STRANGER_APP_ID TEXT,"
                    + " STRANGER_UNKNOWN_COLUMN_1 TEXT, STRANGER_UNKNOWN_COLUMN_2 TEXT,"
                    + " STRANGER_CREATE_DATE INTEGER)",
            "CREATE TABLE IF NOT EXISTS poll (poll_id TEXT PRIMARY KEY, content TEXT)"
    };

    /**
     * Null until the first getInstance call; the static database getters rely on it being set.
     */
    private static DatabaseHelper instance;

    /**
     * The constructor is private so that getInstance is the only way to create the helper.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * synchronized stops two threads that arrive first at the same time from building two helpers.
     * Only the application context is kept, so the long-lived singleton holds no reference to an
     * Activity passed in. After the first call the context argument is ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** The open database for writing; getInstance must have run (the application does it). */
    public static SQLiteDatabase getWritableDb() {
        // SQLiteOpenHelper opens the file lazily here. The first call may therefore run onCreate
        // or onUpgrade, and later calls return the already-open connection.
        return instance.getWritableDatabase();
    }

    /**
     * Like getWritableDb, this dereferences the instance directly, so getInstance must already
     * have run.
     */
    public static SQLiteDatabase getReadableDb() {
        return instance.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so a statement that fails rolls
        // back the whole creation.
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.i(TAG, "upgrade " + oldVersion + " -> " + newVersion);
        // Reusing onCreate keeps all existing data. For example, a file that lacks the poll table
        // gets it here, while the message table keeps its rows and columns.
        onCreate(db);
    }
}
