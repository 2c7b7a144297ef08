package com.jalrolix.mocha.helper;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;

import java.util.ArrayList;

import c.g.b.menu.ListUtils;

/** Who a chat message is from, and the people tagged in the chat input. */
public final class MessageHelper {
    private MessageHelper() {
    }

    /**
     * The name of the person who wrote a message: the user's own name for their messages, else the
     * contact's name, else the number ({@code receiver} when the message has no sender).
     */
    public static String getDisplayName(String sender, String receiver, ApplicationController app) {
        String number = TextUtils.isEmpty(sender) ? receiver : sender;
        if (TextUtils.isEmpty(number)) return "";
        if (number.equals(app.getAccountManager().getJidNumber())) {
            return app.getAccountManager().getAccountName();
        }
        String name = app.getMessageBusiness().getContactName(number);
        return TextUtils.isEmpty(name) ? number : name;
    }

    /**
     * The tags of the people picked in the input, written into the text as TagsCompletionView
     * writes them: "@" and the number ({@code useJid}) or the nickname.
     */
    public static ArrayList<TagMocha> getTagList(ArrayList<Contact> contacts, boolean useJid) {
        ArrayList<TagMocha> tags = new ArrayList<>();
        if (contacts == null) return tags;
        for (Contact contact : contacts) {
            String msisdn = useJid ? contact.getJidNumber() : contact.getMsisdn();
            if (TextUtils.isEmpty(msisdn)) continue;
            String nickName = contact.getNickName();
            if (TextUtils.isEmpty(nickName)) nickName = ListUtils.getNameFromMsisdn(msisdn);
            TagMocha tag = new TagMocha("@" + (useJid ? msisdn : nickName), nickName, msisdn);
            tag.setContactName(contact.getContactName());
            tags.add(tag);
        }
        return tags;
    }
}
