/*
 * Acts as the contacts sync adapter, copying device contacts into raw contacts owned by the app's
 * account. Each sync walks all contacts through the provider client it is given. A contact that
 * hasRawContact reports as already holding an app-owned raw contact is skipped, so later syncs do
 * not process it again. For other contacts, each distinct phone number gets its own new raw
 * contact. That raw contact carries the number, the display name, and custom chat and call rows
 * labelled with the app name. Default aggregation lets the Contacts Provider join these rows to
 * the matching contact. All inserts use URIs flagged as sync-adapter calls.
 */
package com.jalrolix.mocha.util.contactintergation;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String tag = ContactSyncAdapter.class.getSimpleName();

    public ContactSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        ApplicationController.getInstance();
    }

    public void syncContacts(ContentProviderClient provider) throws RemoteException {
        // Reads only the id and display name of each aggregated contact; an empty result makes
        // moveToFirst fail and the method does nothing.
        Cursor contactsCursor = provider.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, null);
        if (contactsCursor != null && contactsCursor.moveToFirst()) {
            do {
                String contactId = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String name = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                // The check runs once per contact, before any number is added, so every number of
                // a new contact is handled within this pass.
                if (!hasRawContact(contactId)) {
                    Cursor phoneCursor = provider.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                            new String[]{contactId}, null); //projection phone
                    if (phoneCursor != null && phoneCursor.moveToFirst()) {
                        // Duplicates are tracked per contact only: "090 123 4567" and "0901234567"
                        // both become "0901234567", and only the first creates a raw contact.
                        // Other separators such as dashes are kept, so "090-1234567" would count
                        // as a different number.
                        HashSet<String> phoneNums = new HashSet<>();
                        do {
                            String phoneNo = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            if (!TextUtils.isEmpty(phoneNo)) {
                                phoneNo = phoneNo.replaceAll(" ", "");
                                Logger.d(tag, "fetchAndSaveContacts id: " + contactId + " name: " + name + " number: " + phoneNo);
                                if (!phoneNums.contains(phoneNo)) {
                                    phoneNums.add(phoneNo);
                                    // Each number gets a separate raw contact; a contact with two
                                    // distinct numbers ends up with two app raw contacts.
                                    addNewRawContact(name, phoneNo);
                                }
                            }
                        } while (phoneCursor.moveToNext());
                    }
                    if (phoneCursor != null) {
                        phoneCursor.close();
                    }
                }
            } while (contactsCursor.moveToNext());
            contactsCursor.close();
        }
    }

    @Override
    public void onPerformSync(Account account,
                              Bundle extras,
                              String authority,
                              ContentProviderClient provider,
                              SyncResult syncResult) {
        // The account, extras, authority and syncResult arguments are unused; errors are only
        // printed, and syncResult is left untouched.
        Logger.i(tag, "onPerformSync");
        try {
            syncContacts(provider);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if the contact already has a raw contact of this app's account type
     *
     * @param id use this ID to check if RawContact already exists
     * @return <code>true</code> if raw contact already exists
     */
    private boolean hasRawContact(@NonNull String id) {
        // Looks for raw contacts that are linked to the given contact id and belong to the app's
        // account type. The lookup goes through the context's content resolver rather than the
        // sync's provider client. A null cursor or any exception yields false, so the contact is
        // treated as not yet handled and gets processed.
        String[] projection = new String[]{ContactsContract.RawContacts._ID};
        String selection = ContactsContract.RawContacts.CONTACT_ID + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?";
        String[] selectionArgs = new String[]{id, ContactConstants.ACCOUNT_TYPE};

        try (Cursor cursor = getContext().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null)) {
            if (cursor != null) {
                return cursor.getCount() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void addNewRawContact(String displayName, String phoneNumber) {
        // Builds one batch: operation 0 inserts the raw contact, and the four data inserts after
        // it take their RAW_CONTACT_ID from operation 0's result through back-reference index 0.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Context context = getContext();
        // AGGREGATION_MODE_DEFAULT lets the provider merge this raw contact with an existing
        // contact whose name or number matches.
        operations.add(ContentProviderOperation.newInsert(buildSyncAdapterUri(ContactsContract.RawContacts.CONTENT_URI))
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, ContactConstants.ACCOUNT_NAME)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, ContactConstants.ACCOUNT_TYPE)
                .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT)
                .build());

        operations.add(ContentProviderOperation.newInsert(buildSyncAdapterUri(ContactsContract.Data.CONTENT_URI))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                .build());

        operations.add(ContentProviderOperation.newInsert(buildSyncAdapterUri(ContactsContract.Data.CONTENT_URI))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                .build());

        // The custom chat row stores the number in DATA1, the app name in DATA2 and a label in
        // DATA3, for example "Chat (0901234567)"; the call row below follows the same layout.
        operations.add(ContentProviderOperation.newInsert(buildSyncAdapterUri(ContactsContract.Data.CONTENT_URI))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactConstants.MIMETYPE_CHAT)
                .withValue(ContactsContract.Data.DATA1, phoneNumber)
                .withValue(ContactsContract.Data.DATA2, context.getString(R.string.app_name))
                .withValue(ContactsContract.Data.DATA3, "Chat (" + phoneNumber + ")")
                .build());

        operations.add(ContentProviderOperation.newInsert(buildSyncAdapterUri(ContactsContract.Data.CONTENT_URI))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactConstants.MIMETYPE_CALL)
                .withValue(ContactsContract.Data.DATA1, phoneNumber)
                .withValue(ContactsContract.Data.DATA2, context.getString(R.string.app_name))
                .withValue(ContactsContract.Data.DATA3, "Call (" + phoneNumber + ")")
                .build());

        try {
            // A failed batch is logged and swallowed, so syncContacts continues with the next
            // number or contact.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            Logger.i(tag, "addNewRawContact done: " + displayName + " " + phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(tag, "addNewRawContact exception ", e);
        }
    }

    @NonNull
    private Uri buildSyncAdapterUri(@NonNull Uri uri) {
        // CALLER_IS_SYNCADAPTER=true tells the Contacts Provider that the sync adapter itself made
        // the change, so it does not mark the rows dirty for upload.
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
}
