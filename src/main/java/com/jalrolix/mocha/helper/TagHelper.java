package com.jalrolix.mocha.helper;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;

import java.util.ArrayList;

import c.g.b.menu.ListUtils;

/**
 * The people tagged in a chat text ("@number" in the text, a TagMocha each): their names as the
 * user knows them, and the text with the tags written as those names (to copy, share, forward).
 */
public final class TagHelper {
    private TagHelper() {
    }

    /**
     * The name a tag shows: the user's own name, else the phone book's, else the name the tag
     * carries, else one made from the number.
     */
    public static String getName(ApplicationController app, TagMocha tag) {
        String msisdn = tag.getMsisdn();
        if (!TextUtils.isEmpty(msisdn)) {
            if (msisdn.equals(app.getAccountManager().getJidNumber())) {
                return app.getAccountManager().getAccountName();
            }
            Contact contact = app.getPhoneBook().getContactByMsisdn(msisdn);
            if (contact != null && !TextUtils.isEmpty(contact.getContactName())) {
                return contact.getContactName();
            }
        }
        if (!TextUtils.isEmpty(tag.getName())) return tag.getName();
        return TextUtils.isEmpty(msisdn) ? tag.getTagName() : ListUtils.getNameFromMsisdn(msisdn);
    }

    /** The text with each tag (its first place, in list order) written as the tagged name. */
    public static String buildText(String content, ArrayList<TagMocha> tags, ApplicationController app) {
        if (TextUtils.isEmpty(content) || tags == null || tags.isEmpty()) return content;
        StringBuilder text = new StringBuilder(content);
        for (TagMocha tag : tags) {
            String label = tag.getTagName();
            if (TextUtils.isEmpty(label)) continue;
            int index = text.indexOf(label);
            if (index < 0) continue;
            String name = getName(app, tag);
            text.replace(index, index + label.length(), name == null ? "" : name);
        }
        return text.toString();
    }
}
