/*
 * Every public method loads the whole stored list, changes it and writes it all back. They are
 * synchronized on the single instance, so one read-modify-write cannot interleave with another.
 * The threadId field is the saved item's own key. save gives each item a fresh id, and
 * deleteMessage and updateMessage find items by that id. The list is kept in insertion order and
 * sorted by timestamp only when a page is read.
 */
package com.jalrolix.mocha.helper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.ThreadSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.call.AvatarLoader;
import app.call.PhoneBook;

/**
 * The user's saved messages ("notes"): a copy of a chat message with the thread it came from,
 * kept on the device as a JSON list in the app prefs, newest first, read in pages of 15.
 */
public class SavedMessageHelper {
    private static final String PREF_SAVED_MESSAGES = "PREF_SAVED_MESSAGES";
    private static final int PAGE_SIZE = 15;
    private static SavedMessageHelper instance;
    private final ApplicationController app;

    private SavedMessageHelper(ApplicationController app) {
        this.app = app;
    }

    public static synchronized SavedMessageHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new SavedMessageHelper(app);
        }
        return instance;
    }

    /**
     * Saves the message with its thread: the contact's number (thread type 0), or the group or
     * room id, the thread's name and avatar, the message time and text.
     */
    public synchronized void save(Context context, ChatMessage message, ThreadModel thread, PhoneBook phoneBook,
                                  AvatarLoader avatarLoader, int threadType, String contactNumber,
                                  String myNumber, OfficialPage officialPage) {
        // Nothing is saved without both a message and its thread.
        if (message == null || thread == null) return;
        ThreadSummary item = new ThreadSummary();
        item.setThreadType(threadType);
        // Type 0 is a one-to-one thread. Its name falls back to the number, and its avatar is ""
        // when the phone book has no such contact.
        if (threadType == 0) {
            item.setThreadJid(contactNumber);
            Contact contact = phoneBook == null ? null : phoneBook.getContact(contactNumber);
            item.setThreadName(contact != null && !TextUtils.isEmpty(contact.getName()) ? contact.getName() : contactNumber);
            item.setThreadAvatar(contact == null ? "" : contact.getAvatarUrl());
        } else {
            // For other types an official page, when given, replaces the thread's own name and
            // avatar.
            item.setThreadJid(thread.getOwnerNumber());
            if (officialPage != null) {
                item.setThreadName(officialPage.getName());
                item.setThreadAvatar(officialPage.getAvatarUrl());
            } else {
                item.setThreadName(thread.getName());
                item.setThreadAvatar(avatarLoader == null ? "" : avatarLoader.buildThreadAvatarUrl(thread, thread.getAvatar()));
            }
        }
        // Only stranger threads record the contact number as the stranger id.
        if (thread.isStranger()) item.setStrangerId(contactNumber);
        item.setContent(message.getContent());
        // A message without a positive time takes the current time, so it still sorts among the
        // others.
        item.setTimestamp(message.getTime() > 0 ? message.getTime() : System.currentTimeMillis());
        ArrayList<ThreadSummary> all = load();
        // The id starts at the current millis and is bumped past any saved id that reaches it.
        // With now = 1000 and saved ids 1000 and 1001 it ends at 1002. The id only grows, so it
        // ends above every saved id.
        long id = System.currentTimeMillis();
        for (ThreadSummary saved : all) {
            if (saved.getThreadId() >= id) id = saved.getThreadId() + 1;
        }
        item.setThreadId(id);
        all.add(item);
        store(all);
    }

    /** Page {@code page} (from 1) of the saved messages, newest first. */
    public synchronized ArrayList<ThreadSummary> getMessages(int page) {
        ArrayList<ThreadSummary> all = load();
        // Sorted on each read, newest timestamp first.
        Collections.sort(all, (a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
        // Page 1 starts at 0 and page 2 at 15, and pages below 1 clamp to 0. With 20 items, page 2
        // returns items 15 to 19.
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        if (from >= all.size()) return new ArrayList<>();
        // The sublist is copied, so the caller gets a list of its own.
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    public synchronized void deleteMessage(ThreadSummary message) {
        if (message == null) return;
        ArrayList<ThreadSummary> all = load();
        // The loop walks backwards so a removal does not skip the next item. Every item with that
        // id is removed.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getThreadId() == message.getThreadId()) all.remove(i);
        }
        store(all);
    }

    /** Stores the edited text of a saved message. */
    public synchronized void updateMessage(ThreadSummary message) {
        if (message == null) return;
        ArrayList<ThreadSummary> all = load();
        for (ThreadSummary saved : all) {
            // Only the text is replaced; the other saved fields stay as they were.
            if (saved.getThreadId() == message.getThreadId()) saved.setContent(message.getContent());
        }
        store(all);
    }

    private ArrayList<ThreadSummary> load() {
        String json = app.getPref().getString(PREF_SAVED_MESSAGES, "");
        // With no stored value it returns an empty list.
        if (TextUtils.isEmpty(json)) return new ArrayList<>();
        try {
            List<ThreadSummary> list = app.getGson().fromJson(json, new TypeToken<ArrayList<ThreadSummary>>() {
            }.getType());
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    private void store(ArrayList<ThreadSummary> list) {
        // apply writes to disk in the background, but the prefs in memory change at once, so the
        // next load already sees the list.
        app.getPref().edit().putString(PREF_SAVED_MESSAGES, app.getGson().toJson(list)).apply();
    }
}
