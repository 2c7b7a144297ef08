/*
 * Stores, reads, updates and deletes chat messages in the SQLite "message" table through one
 * shared instance that holds a writable and a readable database handle. Read methods build a
 * query, walk the cursor and turn each row into a ChatMessage with readMessage, which reads most
 * columns by position, so every SELECT * relies on the table's column order; writes go through
 * toContentValues, the reverse mapping. Each read method closes its cursor in a finally block, and
 * most catch and log exceptions, returning an empty list, null or a default value instead of
 * throwing. Batch inserts, updates and deletes run inside a single transaction. A second path
 * converts text messages to and from PacketMessage objects, through getMessagesPage with
 * cursorToPacket and insertList with toContentValuesFromPacket.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.call.MessageBusiness;
import app.model.message.MessageConstants;
import app.model.message.MessageConstants.MessageDirection;
import app.model.message.MessageConstants.MessageType;

import c.g.b.menu.Logger;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.backup.PacketMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton: both handles are fetched once in the constructor and reused by every method, so all
 * callers share the same connections.
 */
public class MessageDao {
    private static String TAG = "MessageDao";
    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static MessageDao instance;
    private SQLiteDatabase writeDb;
    private SQLiteDatabase readDb;

    /**
     * The handles come from DatabaseHelper's static accessors; the values returned by getDbHelper
     * are not kept.
     */
    private MessageDao(ApplicationController application) {
        application.getDbHelper();
        writeDb = DatabaseHelper.getWritableDb();
        application.getDbHelper();
        readDb = DatabaseHelper.getReadableDb();
    }

    /**
     * Synchronized so that two threads cannot both see null and build two instances; the
     * application argument only matters on the first call, and later calls ignore it.
     */
    public synchronized static MessageDao getInstance(ApplicationController application) {
        if (instance == null) {
            instance = new MessageDao(application);
        }
        return instance;
    }

    /**
     * Expects a cursor positioned on a row of a SELECT * over the message table. Indexes 0 to 30
     * are fixed positions, so adding or reordering table columns shifts every field after the
     * change, while content and thread_id are looked up by name and do not depend on position.
     * Cursors from getMessagesPage use a different column layout and must not be passed here.
     */
    private ChatMessage readMessage(Cursor cursor) {
        ChatMessage message = new ChatMessage();
        message.setId(cursor.getInt(0));//message_Id
        message.setPacketId(cursor.getString(1));//packet_id
        // The raw value is kept as well as the flag: a stored 2 gives read = true and isRead = 2,
        // and toContentValues writes the int back.
        int isRead = cursor.getInt(2);
        message.setRead(isRead != 0);//is_read
        message.setIsRead(isRead);
        message.setReceiver(cursor.getString(3));//receiver
        message.setSender(cursor.getString(4));//sender
        message.setTime(cursor.getLong(5));//time
        message.setStatus(cursor.getInt(6));//status
        message.setSend(cursor.getInt(7) != 0);//is_send
        message.setFileType(cursor.getString(8));//file_type
        message.setFilePath(cursor.getString(9));//file_path
        message.setDuration(cursor.getInt(10)); //duration
        message.setChatMode(cursor.getInt(11)); //chat mode
        message.setFileName(cursor.getString(12)); //file name
        message.setType(MessageType.parse(cursor.getString(13))); //message type
        message.setServerFileId(cursor.getInt(14)); //server file id
        message.setFileSize(cursor.getInt(15)); //file size
        message.setDeliveredMembers(cursor.getString(16));//delivered_members
        message.setMusicState(cursor.getInt(17));//message_music_state
        message.setImageUrl(cursor.getString(18));//message_image_url;
        message.setDirection(MessageDirection.parse(cursor.getString(19)));
        message.setMyReaction(cursor.getInt(20));
        message.setRoomInfo(cursor.getString(21));
        message.setReplyDetail(cursor.getString(22));
        message.setTagContent(cursor.getString(23)); //index 23 tag content
        message.setFileIdNew(cursor.getString(24)); //index 24 message_file_id_new
        message.setTargetIdE2e(cursor.getString(25)); //index 25 MESSAGE_TARGET_ID_E2E
        message.setExpired(cursor.getLong(26)); //index 26 MESSAGE_EXPIRED
        message.setDirectLink(cursor.getString(27));
        // Reactions are stored as a comma-separated string, so "3,5" becomes the list [3, 5]; a
        // non-numeric piece makes parseIds throw out of this method.
        message.setReactions(parseIds(cursor.getString(28)));
        message.setExtraInfo(cursor.getString(29));
        message.setRetryCount(cursor.getInt(30));
        message.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
        message.setThreadId(cursor.getInt(cursor.getColumnIndexOrThrow("thread_id")));
        return message;
    }

    /**
     * The query sorts newest first, but the loop walks from the last row back to the first, so the
     * list comes out in ascending id order: ids 12, 9, 7 in the cursor give [7, 9, 12]. An empty
     * list is returned when the thread has no rows or the query fails.
     */
    public ArrayList<Integer> getMessageIds(int threadId) {
        ArrayList<Integer> mResult = new ArrayList<>();
        Cursor cursor = null;
        String mSelect = String.format("SELECT id FROM message WHERE thread_id = %1$d ORDER BY %2$s DESC", threadId, "id");
        try {
            cursor = readDb.rawQuery(mSelect, null);
            if (cursor.moveToLast()) {
                do {
                    mResult.add(cursor.getInt(0));
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            Logger.error(TAG, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(cursor);
        }
        return mResult;
    }

    public ChatMessage getLastMessageByThreadId(int threadId) {
        Cursor cursor = null;
        ChatMessage message = null;
        try {
            // Descending order with LIMIT 1 picks the row with the highest id; message stays null
            // when the thread is empty or the query throws.
            String mSelect = String.format("SELECT * FROM message WHERE thread_id = %1$d ORDER BY %2$s DESC LIMIT %3$d", threadId, "id", 1);
            cursor = readDb.rawQuery(mSelect, null);
            if (cursor.moveToFirst()) {
                message = readMessage(cursor);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getLastMessageByThreadId", e);
        } finally {
            closeCursor(cursor);
        }
        return message;
    }

    public ArrayList<String> getRecentPacketIds(int limit) {
        ArrayList<String> mResult = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The constant is a format string that takes the limit as its only argument, and its
            // first selected column is read as the packet id; rows are kept in the order the query
            // returns them.
            String mSelect = String.format(MessageConstants.QUERY_RECEIVED_PACKET_IDS, limit);
            cursor = readDb.rawQuery(mSelect, null);
            if (cursor.moveToFirst()) {
                do {
                    mResult.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return mResult;
    }

    /**
     * SQLiteDatabase.insert returns the new row id or -1 when SQLite rejects the row, while an
     * exception thrown by toContentValues or insert leaves the initial 0.
     */
    public long insertMessage(ChatMessage message) {
        long messageId = 0;
        try {
            messageId = writeDb.insert("message", null, toContentValues(message));
            Logger.debug(TAG, "create new message id = " + messageId);
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
        return messageId;
    }

    /**
     * Each message object receives its new row id, narrowed to int. If any insert throws, the
     * transaction is never marked successful, so endTransaction rolls back every row of the batch,
     * while ids already set on earlier message objects are left in place. A null or empty list
     * does nothing.
     */
    public void insertMessages(List<ChatMessage> messages) {
        if (messages != null && !messages.isEmpty()) {
            try {
                writeDb.beginTransaction();
                try {
                    for (ChatMessage message : messages) {
                        ContentValues contentValues = toContentValues(message);
                        int messageId = (int) writeDb.insert("message", null, contentValues);
                        message.setId(messageId);
                    }
                    writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                } finally {
                    writeDb.endTransaction();
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
    }

    /**
     * Counts every row in the table, not just one thread's, and reports 0 if the count fails.
     */
    public long getMessageCount() {
        try {
            return DatabaseUtils.queryNumEntries(readDb, "message");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The id column is not written, so SQLite assigns it on insert and an update keeps the
     * existing id. extra info and retry count, which readMessage reads, are not written either, so
     * updates leave them unchanged and inserts leave them at the table default. getType and
     * getDirection must be non-null because toString is called on them.
     */
    private ContentValues toContentValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("content", message.getContent());
        values.put("receiver", message.getReceiver());
        values.put("sender", message.getSender());
        values.put("is_read", message.getIsRead());
        values.put("thread_id", message.getThreadId());
        values.put("time", message.getTime());
        // A boolean put into ContentValues is stored by SQLite as 1 or 0, which readMessage turns
        // back into a flag with != 0.
        values.put("is_send", message.isSend());
        values.put("file_type", message.getFileType());
        values.put("packet_id", message.getPacketId());
        values.put("status", message.getStatus());
        values.put("duration", message.getDuration());
        values.put("file_path", message.getFilePath());
        // Stored as the enum's string form and turned back into the enum by MessageType.parse when
        // read.
        values.put("type", message.getType().toString());
        values.put("server_file_id", message.getServerFileId());
        values.put("chat_mode", message.getChatMode());
        values.put("file_name", message.getFileName());
        values.put("file_size", message.getFileSize());
        values.put("delivered_members", message.getDeliveredMembers());
        values.put("MESSAGE_DIRECTION", message.getDirection().toString());
        values.put("MESSAGE_MUSIC_STATE", message.getMusicState());
        values.put("IMAGE_URL", message.getImageUrl());
        values.put("DIRECT_LINK_MEDIA", message.getDirectLink());
        values.put("ROOM_INFO", message.getRoomInfo());
        values.put("MESSAGE_FILE_ID_NEW", message.getFileIdNew());
        values.put("MESSAGE_REPLY_DETAIL", message.getReplyDetail());
        values.put("MESSAGE_EXPIRED", message.getExpired());
        values.put("TAG_CONTENT", message.getTagContent());
        // Reactions are joined by idsToString, so an empty or null list is stored as an empty
        // string.
        values.put("REACTION", idsToString(message.getReactions()));
        values.put("MESSAGE_TARGET_ID_E2E", message.getTargetIdE2e());
        values.put("MY_REACTION", message.getMyReaction());
        return values;
    }

    /**
     * A lastMessageId of -1 loads the newest page; any other value loads only ids strictly below
     * it. The query returns up to count rows newest first, and the backward walk reverses them:
     * with ids 1 to 10, count 3 and lastMessageId 8, the cursor holds 7, 6, 5 and the list becomes
     * [5, 6, 7].
     */
    public CopyOnWriteArrayList<ChatMessage> getMessagesBeforeId(int threadId, int count, MessageBusiness messageBusiness, int lastMessageId) {
        CopyOnWriteArrayList<ChatMessage> mResult = new CopyOnWriteArrayList<>();
        String select;
        if (lastMessageId == -1) {
            select = String.format("SELECT * FROM message WHERE thread_id = %1$d ORDER BY %2$s DESC LIMIT %3$d", threadId, "id", count);
        } else {
            select = String.format("SELECT * FROM message WHERE thread_id = %1$d AND id < %2$d ORDER BY %3$s DESC LIMIT %4$d", threadId, lastMessageId, "id", count);
        }
        Cursor cursor = null;
        try {
            cursor = readDb.rawQuery(select, null);
            if (cursor.moveToLast()) {
                do {
                    ChatMessage message = readMessage(cursor);
                    mResult.add(message);
                    // checkMessageWhenLoaded runs once per message, in the same oldest-first order
                    // as the list.
                    messageBusiness.checkMessageWhenLoaded(message);
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            Logger.error(TAG, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(cursor);
        }
        return mResult;
    }

    /**
     * BETWEEN includes both ends, so fromId 4 and toId 6 can return ids 4, 5 and 6; the backward
     * walk over a descending query gives ascending order. No checkMessageWhenLoaded call is made
     * here, unlike getMessagesBeforeId.
     */
    public CopyOnWriteArrayList<ChatMessage> getMessagesInIdRange(int threadId, int fromId, int toId) {
        CopyOnWriteArrayList<ChatMessage> mResult = new CopyOnWriteArrayList<>();
        String select = String.format("SELECT * FROM message WHERE thread_id = %1$d AND (id BETWEEN %2$d AND %3$d) ORDER BY %4$s DESC", threadId, fromId, toId, "id");
        Cursor cursor = null;
        try {
            cursor = readDb.rawQuery(select, null);
            if (cursor.moveToLast()) {
                do {
                    ChatMessage message = readMessage(cursor);
                    mResult.add(message);
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            Logger.error(TAG, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(cursor);
        }
        return mResult;
    }

    /**
     * Overwrites every column that toContentValues maps on the row with the message's id and
     * changes nothing when no row has that id. Exceptions are not caught here and reach the
     * caller.
     */
    public void updateMessage(ChatMessage message) {
        ContentValues contentValues = toContentValues(message);
        String mFilterMessage = "id = " + message.getId();
        writeDb.update("message", contentValues, mFilterMessage, null);
    }

    /**
     * Same transaction rule as insertMessages: one failing update rolls back every update in the
     * list, and a null or empty list does nothing.
     */
    public void updateMessages(List<ChatMessage> messages) {
        if (messages != null && !messages.isEmpty()) {
            try {
                writeDb.beginTransaction();
                try {
                    for (ChatMessage message : messages) {
                        ContentValues values = toContentValues(message);
                        String mFilterMessage = "id = " + message.getId();
                        writeDb.update("message", values, mFilterMessage, null);
                    }
                    writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.error(TAG, "Exception updateListMessage", e);
                } finally {
                    writeDb.endTransaction();
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
    }

    /**
     * The key is wrapped in % wildcards and bound as an argument, so it matches anywhere in the
     * content, and SQLite's LIKE ignores ASCII case. The query sorts oldest first, but the
     * backward walk starts at the highest id, so the list comes out newest first.
     */
    public CopyOnWriteArrayList<ChatMessage> searchTextMessages(int threadId, String key) {
        CopyOnWriteArrayList<ChatMessage> mResult = new CopyOnWriteArrayList<>();
        String select = String.format(
                "SELECT * FROM message WHERE thread_id = %1$d AND type LIKE 'text' AND content LIKE ? ORDER BY %2$s ASC", threadId, "id");
        Cursor cursor = null;
        try {
            cursor = readDb.rawQuery(select, new String[]{"%" + key + "%"});
            if (cursor.moveToLast()) {
                do {
                    ChatMessage message = readMessage(cursor);
                    mResult.add(message);
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            Logger.error(TAG, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(cursor);
        }
        return mResult;
    }

    /**
     * Text messages of every thread whose content equals the text (exact) or contains it, newest
     * first.
     */
    public ArrayList<ChatMessage> findMessages(String text, boolean exact) {
        ArrayList<ChatMessage> mResult = new ArrayList<>();
        // exact compares with =, which is case-sensitive, while the other branch uses LIKE with
        // wildcards added around the text; the type filter applies to every thread, since there is
        // no thread_id condition.
        String select = "SELECT * FROM message WHERE type LIKE 'text' AND content "
                + (exact ? "= ?" : "LIKE ?") + " ORDER BY id DESC";
        Cursor cursor = null;
        try {
            cursor = readDb.rawQuery(select, new String[]{exact ? text : "%" + text + "%"});
            if (cursor.moveToFirst()) {
                do {
                    mResult.add(readMessage(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(TAG, "findMessages", e);
        } finally {
            closeCursor(cursor);
        }
        return mResult;
    }

    /**
     * The constant query's rows are passed to readMessage, so it must return the full message
     * column layout; rows are kept in the order the query gives.
     */
    public ArrayList<ChatMessage> getAllMessages() {
        ArrayList<ChatMessage> mResult = new ArrayList<>();
        Cursor cursor = null;
        try {
            String mSelect = MessageConstants.QUERY_APP_UPDATE_MESSAGES;
            cursor = readDb.rawQuery(mSelect, null);
            if (cursor.moveToFirst()) {
                do {
                    ChatMessage message = readMessage(cursor);
                    mResult.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return mResult;
    }

    /**
     * The third argument is used as a row count in the subquery's LIMIT, not matched against ids:
     * with 5, the five rows of the thread with the highest ids get the new is_read value, and
     * since SQLite treats a negative LIMIT as no limit, a negative value updates the whole thread.
     * Exceptions reach the caller.
     */
    public void markReadMessages(int threadId, int isRead, int messageId) {
        ContentValues values = new ContentValues();
        values.put("is_read", isRead);
        String mFilterMessage = "id IN (SELECT id FROM message WHERE thread_id = " + threadId +
                " ORDER BY id DESC LIMIT " + messageId + ")";
        Logger.debug(TAG, "markReadMessage whereClause: " + mFilterMessage);
        writeDb.update("message", values, mFilterMessage, null);
    }

    /**
     * Removes every message row of the thread but not the thread row itself; exceptions are not
     * caught.
     */
    public void deleteMessagesOfThread(int threadId) {
        String mFilterMessage = "thread_id = " + threadId;
        writeDb.delete("message", mFilterMessage, null);
    }

    /**
     * Filters on the id column, so the list holds the matching row or rows and is empty when none
     * match; each loaded message is also passed to checkMessageWhenLoaded.
     */
    public CopyOnWriteArrayList<ChatMessage> getMessagesById(int id, MessageBusiness messageBusiness) {
        CopyOnWriteArrayList<ChatMessage> mResult = new CopyOnWriteArrayList<>();
        Cursor cursor = null;
        try {
            String mFilterMessage = "id = " + id;
            cursor = readDb.query("message", null,
                    mFilterMessage, null, null, null, null, null);
            if (cursor.moveToLast()) {
                do {
                    ChatMessage message = readMessage(cursor);
                    mResult.add(message);
                    messageBusiness.checkMessageWhenLoaded(message);
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            Logger.error(TAG, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(cursor);
        }
        return mResult;
    }

    /**
     * Clears only the message table and leaves thread rows, unlike deleteAll.
     */
    public void deleteAllMessages() {
        try {
            writeDb.execSQL("DELETE FROM message");
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
    }

    /**
     * Joins the ids with commas, so [3, 5] becomes "3,5"; a null or empty list gives an empty
     * string. parseIds reverses it.
     */
    public static String idsToString(ArrayList<Integer> ids) {
        String idsReturn = "";
        if (ids != null && ids.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Integer ids1 : ids) {
                sb.append(ids1.intValue()).append(",");
            }
            // This runs only after at least one id has been appended, so there is always a
            // trailing comma to remove.
            sb.deleteCharAt(sb.length() - 1);
            idsReturn = sb.toString();
        }
        return idsReturn;
    }

    /**
     * Splits on commas and skips empty pieces, so "3,,5" and "3,5," both give [3, 5], and null or
     * empty input gives an empty list. A piece that is not an integer throws
     * NumberFormatException, which is not caught here.
     */
    public static ArrayList<Integer> parseIds(String ids) {
        ArrayList<Integer> idsReturn = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            String[] array = ids.split(",");
            for (String anArray : array) {
                if (anArray.length() > 0) {
                    idsReturn.add(Integer.parseInt(anArray));
                }
            }
        }
        return idsReturn;
    }

    /**
     * Cursor may still be null when rawQuery threw before returning, so every finally block can
     * call this without a check.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The packet id is wrapped in % wildcards, so any packet_id that contains it matches. The loop
     * overwrites message on every row, so the last row the cursor yields is returned, and null is
     * returned when nothing matches or the query fails.
     */
    public ChatMessage getMessageByPacketId(String packetId) {
        Cursor cursor = null;
        ChatMessage message = null;
        try {
            String mSelect = "SELECT * FROM message WHERE packet_id LIKE ?";
            cursor = readDb.rawQuery(mSelect, new String[]{"%" + packetId + "%"});
            if (cursor.moveToFirst()) {
                do {
                    message = readMessage(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return message;
    }

    /**
     * Only image rows with a non-null file_path are returned; threadId is inserted as text through
     * %s. The cursor is walked forward, so sortDESC true gives newest first and false gives oldest
     * first.
     */
    public ArrayList<ChatMessage> getImageMessages(String threadId, boolean sortDESC) {
        ArrayList<ChatMessage> mResult = new ArrayList<>();
        String SELECT;
        Cursor cursor = null;
        try {
            if (sortDESC)
                SELECT = String.format("SELECT * FROM message WHERE thread_id = %s " +
                        "AND file_path IS NOT NULL AND type like 'image' " +
                        "ORDER BY id DESC", threadId);
            else
                SELECT = String.format("SELECT * FROM message WHERE thread_id = %s " +
                        "AND file_path IS NOT NULL AND type like 'image' " +
                        "ORDER BY id ASC", threadId);
            cursor = readDb.rawQuery(SELECT, null);
            if (cursor.moveToFirst()) {
                do {
                    ChatMessage message = readMessage(cursor);
                    mResult.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        } finally {
            closeCursor(cursor);
        }
        return mResult;
    }

    /**
     * Sets the same is_read value on every message of the thread, unlike markReadMessages, which
     * limits the rows; exceptions reach the caller.
     */
    public void updateReadState(int threadId, int isRead) {
        ContentValues values = new ContentValues();
        values.put("is_read", isRead);
        String mFilterMessage = "thread_id = " + threadId;
        writeDb.update("message", values, mFilterMessage, null);
    }

    /**
     * One delete per thread inside a single transaction, so a failure on any thread rolls back the
     * deletes of all of them; a null list throws inside the inner try and is only logged.
     */
    public void deleteMessagesOfThreads(final ArrayList<ThreadModel> listThreads) {
        try {
            writeDb.beginTransaction();
            try {
                for (ThreadModel thread : listThreads) {
                    String mFilterMessage = "thread_id = " + thread.getId();
                    writeDb.delete("message", mFilterMessage, null);
                }
                writeDb.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            } finally {
                writeDb.endTransaction();
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
    }

    /**
     * Removes the single row with that id; exceptions are not caught.
     */
    public void deleteMessage(int messageId) {
        String mFilterMessage = "id = " + messageId;
        writeDb.delete("message", mFilterMessage, null);
    }

    /**
     * Renames the sender only inside the given thread and returns the number of rows changed, or
     * -1 if the update throws. String.valueOf turns a null oldName into the text "null", which
     * then matches only senders stored as that literal text.
     */
    public int replaceSenderNumber(int threadId, String oldName, String newName) {
        int affectedRows = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("sender", newName);
            String whereClause = "thread_id=" + threadId + " AND sender=?";
            affectedRows = writeDb.update("message", contentValues, whereClause, new String[]{String.valueOf(oldName)});
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
        return affectedRows;
    }

    /**
     * Clears the message table and then the thread table as two separate statements outside a
     * transaction: if the first throws, the second is skipped, and if the second throws, the
     * messages are already gone.
     */
    public void deleteAll() {
        try {
            writeDb.execSQL("delete from message");
            writeDb.execSQL("delete from thread");
        } catch (Exception e) {
            Logger.error(TAG, "Exception", e);
        }
    }

    /**
     * Every packet is stored under the same threadId. The return value is the row id from the last
     * insert in the loop, or -1 when the list is null or empty; a failure rolls back the whole
     * batch.
     */
    public long insertList(List<PacketMessage> messages, int threadId) {
        long messageId = -1;
        if (messages != null && !messages.isEmpty()) {
            try {
                writeDb.beginTransaction();
                try {
                    for (PacketMessage message : messages) {
                        ContentValues contentValues = toContentValuesFromPacket(message, threadId);
                        messageId = writeDb.insert("message", null, contentValues);
                    }
                    writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                } finally {
                    writeDb.endTransaction();
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
            }
        }
        return messageId;
    }

    /**
     * Writes only the fields a PacketMessage carries, forces type to "text", and leaves every
     * other column at its table default.
     */
    private ContentValues toContentValuesFromPacket(PacketMessage message, int threadId) {
        ContentValues values = new ContentValues();
        values.put("content", message.getContent());
        values.put("receiver", message.getReceiver());
        values.put("sender", message.getSender());
        values.put("is_read", message.getIsRead());
        values.put("thread_id", threadId);
        values.put("time", message.getTime());
        values.put("packet_id", message.getPacketId());
        values.put("status", message.getStatus());
        values.put("type", "text");
        values.put("chat_mode", message.getChatMode());
        // Direction is derived rather than copied: with the signed-in account's jid X, a sender X
        // is stored as send and any other sender as received. A null sender would throw here.
        values.put("MESSAGE_DIRECTION",
                (message.getSender().equals(ApplicationController.getInstance().getAccountManager().getJid()) ? MessageDirection.send : MessageDirection.received).toString());
        values.put("MESSAGE_REPLY_DETAIL", message.getReplyDetail());
        values.put("TAG_CONTENT", message.getTagContent());
        return values;
    }

    /**
     * Selects eleven columns in a fixed order that cursorToPacket reads by position, limited to
     * text rows of the thread with ids in the inclusive range; the backward walk over a descending
     * query gives ascending id order.
     */
    public CopyOnWriteArrayList<PacketMessage> getMessagesPage(ThreadModel thread, int fromId, int toId) {
        CopyOnWriteArrayList<PacketMessage> mResult = new CopyOnWriteArrayList<>();
        String select = String.format("SELECT %1$s FROM message WHERE thread_id = %2$d AND " +
                        "type LIKE 'text' AND (id BETWEEN %3$d AND %4$d) " +
                        "ORDER BY %5$s DESC",
                "packet_id" + "," + "sender" + "," +
                        "receiver" + "," + "chat_mode" + "," +
                        "content" + "," + "MESSAGE_REPLY_DETAIL" + "," +
                        "time" + "," + "TAG_CONTENT" + "," +
                        "status" + "," + "is_read" + "," +
                        "MESSAGE_DIRECTION", thread.getId(), fromId, toId, "id");
        Cursor cursor = null;
        try {
            cursor = readDb.rawQuery(select, null);
            if (cursor.moveToLast()) {
                do {
                    PacketMessage message = cursorToPacket(cursor, thread);
                    mResult.add(message);
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            Logger.error(TAG, "getLimitMessagesOfThread", e);
        } finally {
            closeCursor(cursor);
        }
        return mResult;
    }

    /**
     * Reads the column layout that getMessagesPage selects, with index 10 being the stored
     * direction string.
     */
    private PacketMessage cursorToPacket(Cursor cursor, ThreadModel thread) {
        PacketMessage packetMessage = new PacketMessage();
        packetMessage.setPacketId(cursor.getString(0));
        packetMessage.setSender(cursor.getString(1));
        packetMessage.setReceiver(cursor.getString(2));
        packetMessage.setChatMode(cursor.getInt(3));
        packetMessage.setContent(cursor.getString(4));
        packetMessage.setReplyDetail(cursor.getString(5));
        packetMessage.setTime(cursor.getLong(6));
        packetMessage.setTagContent(cursor.getString(7));
        packetMessage.setStatus(cursor.getInt(8));
        packetMessage.setIsRead(cursor.getInt(9));
        String direction = cursor.getString(10);
        // thread types 1 and 4 take the thread's owner; type 0 takes the other party by direction
        if (thread.getThreadType() != 1 && thread.getThreadType() != 4) {
            if (thread.getThreadType() == 0) {
                if (direction.equals("send")) {
                    packetMessage.setOwnerNumber(packetMessage.getReceiver());
                } else if (direction.equals("received")) {
                    packetMessage.setOwnerNumber(packetMessage.getSender());
                }
            }
        } else {
            packetMessage.setOwnerNumber(thread.getOwnerNumber());
        }
        return packetMessage;
    }
}
