/*
 * Keeps the "contact" table in step with ContactInfo objects through one lazily created shared
 * instance that holds readable and writable database handles taken from DatabaseHelper. Every
 * write builds its row with buildContentValues, which also stores the derived search form of the
 * name back on the contact. Every read turns rows into objects with cursorToContact, which reads
 * columns by position. List methods run their statements in one transaction, so an exception
 * partway through rolls back the whole batch. Errors are logged rather than thrown, so callers
 * only see a null or unchanged result.
 */
package app.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ContactInfo;
import com.jalrolix.mocha.helper.TextHelper;
import c.g.b.menu.Logger;

import java.util.ArrayList;

/** operating data to table contact */
public class ContactDao {
  /**
   * Tag passed to Logger so log lines from this class can be told apart.
   */
  private static String TAG = "ContactDao";

  /**
   * Both handles are fetched once in the constructor; the read and list-write methods return early
   * when the handle they use is null.
   */
  private SQLiteDatabase readDb;
  private SQLiteDatabase writeDb;
  private static ContactDao instance;

  private ContactDao(ApplicationController app) {
    this.readDb = DatabaseHelper.getReadableDb();
    this.writeDb = DatabaseHelper.getWritableDb();
  }

  /** returns the shared instance, creating it on first use */
  public static synchronized ContactDao getInstance(ApplicationController app) {
    if (instance == null) {
      instance = new ContactDao(app);
    }
    return instance;
  }

  /**
   * Has a side effect on its argument: the search text derived from the name is set on the contact
   * before it is copied into the row, so the caller's object matches what gets stored.
   */
  private ContentValues buildContentValues(ContactInfo contact) {
    ContentValues value = new ContentValues();
    value.put("contact_id", contact.getJid());
    value.put("name", contact.getName());
    value.put("favorite", contact.getFavorite());
    String nameUnicode = TextHelper.toSearchText(contact.getName());
    contact.setNameUnicode(nameUnicode);
    value.put("name_unicode", contact.getNameUnicode());
    return value;
  }

  /** insert list contacts to table contact */
  public void insertListContact(ArrayList<ContactInfo> contacts) {
    if (contacts == null || contacts.isEmpty()) return;
    try {
      // Begun outside the inner try, so if this call throws, the outer catch logs it and
      // endTransaction is not reached.
      writeDb.beginTransaction();
      try {
        for (ContactInfo contact : contacts) {
          ContentValues value = buildContentValues(contact);
          writeDb.insert("contact", null, value);
        }
        // Reached only if no statement threw; endTransaction without this mark rolls back every
        // insert of the batch. A row that SQLiteDatabase.insert rejects returns -1 instead of
        // throwing, so it is skipped without undoing the others.
        writeDb.setTransactionSuccessful();
      } catch (Exception e) {
        Logger.error(TAG, "insertListContact", e);
      } finally {
        writeDb.endTransaction();
      }
    } catch (Exception e) {
      Logger.error(TAG, "insertListContact", e);
    }
  }

  private void closeCursor(Cursor cursor) {
    if (cursor != null) {
      cursor.close();
    }
  }

  // insert contact to table contact
  public void insertContact(ContactInfo contact) {
    try {
      ContentValues value = buildContentValues(contact);
      // Runs outside any transaction and discards the returned row id.
      writeDb.insert("contact", null, value);
    } catch (Exception e) {
      Logger.error(TAG, "insertContact", e);
    }
  }

  /** update all existing entries in the database contact table */
  public void updateListContact(ArrayList<ContactInfo> contacts) {
    if (contacts == null || contacts.isEmpty()) return;
    try {
      if (writeDb == null) {
        return;
      }
      writeDb.beginTransaction();
      try {
        for (ContactInfo contact : contacts) {
          ContentValues value = buildContentValues(contact);
          // Matches on contact_id only, so a contact with no existing row changes nothing and is
          // not inserted.
          writeDb.update(
              "contact",
              value,
              "contact_id = ?",
              new String[] {contact.getJid()});
        }
        writeDb.setTransactionSuccessful();
      } catch (Exception ex) {
        Logger.error(TAG, "transaction updateListContact", ex);
      } finally {
        writeDb.endTransaction();
      }
    } catch (Exception e) {
      Logger.error(TAG, "updateListContact", e);
    }
  }

  /**
   * delete a contact from table contact
   *
   * @param jid id contact
   */
  public void deleteContact(String jid) {
    try {
      writeDb.delete(
          "contact",
          "contact_id = ?",
          new String[] {jid});
    } catch (Exception e) {
      Logger.error(TAG, "deleteContact", e);
    }
  }

  /**
   * delete list of contacts in the database contact table
   *
   * @param contacts list contacts
   */
  public void deleteListContact(ArrayList<ContactInfo> contacts) {
    if (contacts == null || contacts.size() <= 0) return;
    try {
      if (writeDb == null) {
        return;
      }
      writeDb.beginTransaction();
      try {
        for (ContactInfo contact : contacts) {
          String jid = contact.getJid();
          if (jid == null) {
            // a null id matches no row
            continue;
          }
          String selection = "contact_id = ?";
          writeDb.delete("contact", selection, new String[] {jid});
        }
        writeDb.setTransactionSuccessful();
      } catch (Exception ex) {
        Logger.error(TAG, "transaction", ex);
      } finally {
        writeDb.endTransaction();
      }
    } catch (Exception e) {
      Logger.error(TAG, "deleteListContact", e);
    }
  }

  /**
   * Columns are read by index 0 to 3, so this depends on the table's column order; the queries
   * here that feed it use SELECT *.
   */
  private ContactInfo cursorToContact(Cursor cursor) {
    ContactInfo contact = new ContactInfo();
    contact.setJid(cursor.getString(0));
    contact.setName(cursor.getString(1));
    contact.setFavorite(cursor.getInt(2));
    contact.setNameUnicode(cursor.getString(3));
    return contact;
  }

  // get contact from contact table according to contact_id; the last matching row wins
  public ContactInfo getContactFromId(String jid) {
    // Trimmed before the try block, so a null jid throws NullPointerException to the caller
    // instead of being logged.
    String jidTrim = jid.trim();
    ContactInfo contact = null;
    Cursor cursor = null;
    try {
      if (readDb == null) {
        return null;
      }
      String query = "SELECT * FROM contact";
      query += " WHERE contact_id = ?";
      cursor = readDb.rawQuery(query, new String[] {jidTrim});
      // Returns null when no row matches, when readDb is null, or when the query fails.
      if (cursor != null && cursor.moveToFirst()) {
        do {
          contact = cursorToContact(cursor);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      Logger.error(TAG, "getContactFromId", e);
    } finally {
      closeCursor(cursor);
    }
    return contact;
  }

  /** clear all data in table contact */
  public void deleteAllContact() {
    try {
      String sql = "DELETE FROM contact";
      // Clears every row in one statement without a transaction; errors are logged under the name
      // deleteAllTable.
      writeDb.execSQL(sql);
    } catch (Exception e) {
      Logger.error(TAG, "deleteAllTable", e);
    }
  }

  /**
   * get all contacts in the database contact table
   *
   * @return ArrayList {@link ContactInfo}
   */
  public ArrayList<ContactInfo> getAllContact() {
    // Stays null for an empty table, a null readDb or a failed query, so callers get null rather
    // than an empty list in those cases.
    ArrayList<ContactInfo> contacts = null;
    Cursor cursor = null;
    try {
      if (readDb == null) {
        return null;
      }
      String query = "SELECT * FROM contact";
      cursor = readDb.rawQuery(query, null);
      if (cursor != null && cursor.getCount() > 0) {
        contacts = new ArrayList<>();
        if (cursor.moveToFirst()) {
          do {
            contacts.add(cursorToContact(cursor));
          } while (cursor.moveToNext());
        }
      }
    } catch (OutOfMemoryError oom) {
      Logger.error(TAG, "getAllContact", oom);
    } catch (Exception e) {
      Logger.error(TAG, "getAllContact", e);
    } finally {
      closeCursor(cursor);
    }
    return contacts;
  }

  /** update the contact entry in the database contact table */
  public void updateContact(ContactInfo contact) {
    try {
      ContentValues value = buildContentValues(contact);
      // Same row build and match as updateListContact, but for one contact and without a
      // transaction.
      writeDb.update(
          "contact",
          value,
          "contact_id = ?",
          new String[] {contact.getJid()});
    } catch (Exception e) {
      Logger.error(TAG, "updateContact", e);
    }
  }
}
