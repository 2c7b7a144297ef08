package com.jalrolix.mocha.util.contactintergation;

/**
 * The app's contacts account and the data kinds it adds to its raw contacts (the chat and call
 * rows that the phone's contact card shows, described in res/xml/contacts.xml).
 */
public final class ContactConstants {
    public static final String ACCOUNT_TYPE = "com.natcom.superapp.account";
    public static final String ACCOUNT_NAME = "Mocha";
    public static final String MIMETYPE_CHAT = "vnd.android.cursor.item/vnd.com.natcom.superapp.chat";
    public static final String MIMETYPE_CALL = "vnd.android.cursor.item/vnd.com.natcom.superapp.call";

    private ContactConstants() {
    }
}
