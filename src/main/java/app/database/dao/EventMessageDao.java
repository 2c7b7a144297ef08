/*
 * Stores and queries EventMessage rows in the "event_message" table; each row ties a sender, time,
 * state and reaction value to a message id, a packet id and a thread id. One shared instance holds
 * database handles from DatabaseHelper. Rows are written through buildContentValues and read by
 * position through cursorToEventMessage, and inserts write the new row id back onto the object.
 * The reaction queries select rows whose state is -1 and narrow them by message id, packet id and
 * then sender or reaction value. The delete methods remove rows by message id, thread id, a list
 * of threads, row id, or all at once. Failures are logged, not thrown.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.EventMessage;
import c.g.b.menu.Logger;

import java.util.ArrayList;

public class EventMessageDao {
  private static String TAG = "EventMessageDao";
  private SQLiteDatabase readDb;
  private SQLiteDatabase writeDb;
  /**
   * Created on the first getInstance call and reused after that.
   */
  private static EventMessageDao instance;

  private EventMessageDao(ApplicationController app) {
    ApplicationController app1 = app;
    this.readDb = DatabaseHelper.getReadableDb();
    this.writeDb = DatabaseHelper.getWritableDb();
  }

  public static synchronized EventMessageDao getInstance(ApplicationController app) {
    if (instance == null) {
      instance = new EventMessageDao(app);
    }
    return instance;
  }

  private void closeCursor(Cursor cursor) {
    if (cursor != null) {
      cursor.close();
    }
  }

  /**
   * No id column is put, so the database assigns the row id, which the insert methods then copy
   * back onto the object.
   */
  public ContentValues buildContentValues(EventMessage eventMessage) {
    ContentValues value = new ContentValues();
    value.put("mesage_id", eventMessage.getMessageId());
    value.put("sender", eventMessage.getSender());
    value.put("time", eventMessage.getTime());
    value.put("state", eventMessage.getState());
    value.put("packet_id", eventMessage.getPacketId());
    value.put("thread_id", eventMessage.getThreadId());
    value.put("reaction", eventMessage.getReaction());
    return value;
  }

  public void insertListEventMessage(ArrayList<EventMessage> eventsMessage) {
    if (eventsMessage == null || eventsMessage.isEmpty()) return;
    try {
      if (writeDb == null) {
        return;
      }
      writeDb.beginTransaction();
      try {
        for (EventMessage eventMessage : eventsMessage) {
          ContentValues value = buildContentValues(eventMessage);
          // insert returns -1 for a row it rejects without throwing, so that object gets id -1 and
          // the batch still commits.
          long id = writeDb.insert("event_message", null, value);
          eventMessage.setId(id);
        }
        writeDb.setTransactionSuccessful();
      } catch (Exception ex) {
        Logger.error(TAG, "transaction insertListEventMessage", ex);
      } finally {
        writeDb.endTransaction();
      }
    } catch (Exception e) {
      Logger.error(TAG, "insertListEventMessage", e);
    }
  }

  /**
   * Reads columns 0 to 7 by index, so it depends on the table's column order; callers pass cursors
   * from SELECT *.
   */
  public EventMessage cursorToEventMessage(Cursor cursor) {
    EventMessage eventMessage = new EventMessage();
    eventMessage.setId(cursor.getLong(0));
    eventMessage.setMessageId(cursor.getLong(1));
    eventMessage.setSender(cursor.getString(2));
    eventMessage.setTime(cursor.getLong(3));
    eventMessage.setState(cursor.getInt(4));
    eventMessage.setPacketId(cursor.getString(5));
    eventMessage.setThreadId(cursor.getInt(6));
    eventMessage.setReaction(cursor.getInt(7));
    return eventMessage;
  }

  /** get eventsMessage from id message and idPacket */
  public ArrayList<EventMessage> getListEventMessageFromMessageId(long messageId, String idPacket) {
    ArrayList<EventMessage> listEventMessage = new ArrayList<EventMessage>();
    Cursor cursor = null;
    try {
      String query = "SELECT * FROM event_message";
      // The packet id is matched as a substring: idPacket "ab" matches a stored "xaby". Any % or _
      // in idPacket also acts as a wildcard.
      query += " WHERE mesage_id = " + messageId;
      query += " AND packet_id LIKE ?";
      cursor = readDb.rawQuery(query, new String[] {"%" + idPacket + "%"});
      // If readDb is null, rawQuery throws inside the try, so the method logs and returns the
      // empty list.
      if (cursor.moveToFirst()) {
        do {
          EventMessage eventMessage = cursorToEventMessage(cursor);
          // Rows with a null or empty sender are left out of the result.
          if (!TextUtils.isEmpty(eventMessage.getSender())) {
            listEventMessage.add(eventMessage);
          }
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      Logger.error(TAG, "getListEventMessageFromMessageId", e);
    } finally {
      closeCursor(cursor);
    }
    return listEventMessage;
  }

  /** insert an eventMessage and store its new row id */
  public void insert(EventMessage eventMessage) {
    try {
      if (writeDb == null) {
        return;
      }
      ContentValues value = buildContentValues(eventMessage);
      long id = writeDb.insert("event_message", null, value);
      eventMessage.setId(id);
    } catch (Exception e) {
      Logger.error(TAG, "insertEventMessage", e);
    }
  }

  /** get reaction from eventsMessage */
  public int getReactionByNumber(long messageId, String idPacket, String number) {
    // Stays -1 when no row matches or the query fails.
    int reaction = -1;
    Cursor cursor = null;
    try {
      String query = "SELECT reaction";
      query += " FROM event_message";
      query += " WHERE mesage_id = " + messageId;
      query += " AND packet_id LIKE ?";
      query += " AND state = -1";
      query += " AND sender LIKE ?";

      cursor = readDb.rawQuery(
          query, new String[] {"%" + idPacket + "%", "%" + number + "%"});
      // Returning here still runs the finally block, so the cursor is closed.
      if (!cursor.moveToFirst()) {
        return -1;
      }
      // Only the first matching row is read; no ORDER BY is given, so which row that is when
      // several match is left to SQLite.
      reaction = cursor.getInt(0);
    } catch (Exception e) {
      Logger.error(TAG, "getReactionByNumber", e);
    } finally {
      closeCursor(cursor);
    }
    return reaction;
  }

  public EventMessage getEventMessageReaction(long messageId, String idPacket, String sender) {
    Cursor cursor = null;
    EventMessage eventMsg = null;
    try {
      String query = "SELECT * FROM event_message";
      // Unlike the other reaction queries, all four conditions here are exact matches bound as
      // strings, with state fixed to "-1".
      query += " WHERE mesage_id = ?";
      query += " AND packet_id = ?";
      query += " AND sender = ?";
      query += " AND state = ?";

      cursor =
          readDb.rawQuery(
              query, new String[] {messageId + "", idPacket, sender, "-1"});
      if (cursor != null && cursor.moveToFirst()) {
        eventMsg = cursorToEventMessage(cursor);
      }
    } catch (Exception e) {
      Logger.error(TAG, "getListEventMessageReaction", e);
    } finally {
      closeCursor(cursor);
    }
    return eventMsg;
  }

  /**
   * Collects the sender of each row with state -1 and the given reaction value; returns an empty
   * list if none match or the query fails.
   */
  public ArrayList<String> getMessageIds(long messageId, String idPacket, int reaction) {
    ArrayList<String> listSenders = new ArrayList<>();
    Cursor cursor = null;
    try {
      String query = "SELECT sender";
      query += " FROM event_message";
      query += " WHERE mesage_id = " + messageId;
      query += " AND packet_id LIKE ?";
      query += " AND state = -1";
      query += " AND reaction = " + reaction;
      cursor = readDb.rawQuery(query, new String[] {"%" + idPacket + "%"});
      if (cursor.moveToFirst()) {
        do {
          String sender = cursor.getString(0);
          listSenders.add(sender);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      Logger.error(TAG, "getListEventMessageReactionFromMessageId", e);
    } finally {
      closeCursor(cursor);
    }
    return listSenders;
  }

  /** delete eventsMessage by id message */
  public void deleteEventMessagesByMessageId(long messageId) {
    try {
      if (writeDb == null) {
        return;
      }
      String selectQuery =
          "mesage_id = " + messageId;
      writeDb.delete("event_message", selectQuery, null);
    } catch (Exception ex) {
      Logger.error(TAG, "Exception", ex);
    }
  }

  public void deleteEventMessagesByThreadId(int threadId) {
    try {
      if (writeDb == null) {
        return;
      }
      String selectQuery =
          "thread_id = " + threadId;
      writeDb.delete("event_message", selectQuery, null);
    } catch (Exception ex) {
      Logger.error(TAG, "Exception", ex);
    }
  }

  /**
   * All deletes run in one transaction; a null list or null element throws inside it, which is
   * logged and rolls back the deletes already made.
   */
  public void deleteListEventMessagesByThread(ArrayList<ThreadModel> listThread) {
    try {
      writeDb.beginTransaction();
      try {
        for(ThreadModel thread: listThread) {
          String selectQuery =
              "thread_id = " + thread.getId();
          writeDb.delete("event_message", selectQuery, null);
        }
        writeDb.setTransactionSuccessful();
      } catch (Exception ex) {
        Logger.error(TAG, "Exception", ex);
      } finally {
        writeDb.endTransaction();
      }
    } catch (Exception ex) {
      Logger.error(TAG, "Exception", ex);
    }
  }

  /** delete eventMessage by its row id */
  public void deleteEventMessage(EventMessage eventMessage) {
    // A null argument returns before any transaction is started; otherwise only the row with this
    // object's id is removed.
    if (eventMessage == null) return;
    try {
      writeDb.beginTransaction();
      try {
        String whereClause = "id = " + eventMessage.getId();
        writeDb.delete("event_message", whereClause, null);
        writeDb.setTransactionSuccessful();
      } catch (Exception ex) {
        Logger.error(TAG, "transaction deleteListEventMessage", ex);
      } finally {
        writeDb.endTransaction();
      }
    } catch (Exception e) {
      Logger.error(TAG, "deleteListEventMessage", e);
    }
  }

  /** deleted all eventsMessages */
  public void deleteAllEventMessages() {
    // Removes every row without a transaction; errors are logged under the name deleteAllContact.
    try {
      String sql = "DELETE FROM event_message";
      writeDb.execSQL(sql);
    } catch (Exception e) {
      Logger.error(TAG, "deleteAllContact", e);
    }
  }
}
