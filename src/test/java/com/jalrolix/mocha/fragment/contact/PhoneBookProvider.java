/*
 * Serves an in-memory phone book to code that queries the contacts provider. Every query returns
 * all rows of the static ROWS list, whatever uri, selection or sort is given, laid out in the
 * requested projection. Delete removes rows by contact id. Insert and update store nothing.
 */
package com.jalrolix.mocha.fragment.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/** The device's phone book for a test: phone rows (contact id, name, number, row id). */
public class PhoneBookProvider extends ContentProvider {
    /**
     * Each row holds contact id, display name, number and row id in that order, matching the
     * columns array in query. It is static, so tests fill it before the provider is registered and
     * it is shared by every instance.
     */
    static final List<String[]> ROWS = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] columns = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone._ID};
        // With no projection, the four known columns are used in their fixed order.
        MatrixCursor cursor = new MatrixCursor(projection == null ? columns : projection);
        for (String[] row : ROWS) {
            // Requested columns are matched by name, and a column outside the four stays null; for
            // example, a projection of {NUMBER, "photo"} yields {row[2], null}.
            Object[] values = new Object[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                for (int c = 0; c < columns.length; c++) {
                    if (columns[c].equals(cursor.getColumnName(i))) values[i] = row[c];
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /** Deletes the rows of the contact whose id ends the uri (content://.../contacts/ID). */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String id = uri.getLastPathSegment();
        int before = ROWS.size();
        // Matches on contact id only, so every phone row of that contact goes; the count removed
        // is returned, 0 when none matched.
        ROWS.removeIf(row -> row[0].equals(id));
        return before - ROWS.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
