package com.jalrolix.mocha.helper;

import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.Comparator;

/** The orders in which the lists of the app are shown. */
public final class StorageStrategy {
    private StorageStrategy() {
    }

    /** Stickers of a collection in their order in it. */
    public static Comparator<StickerItem> getStickerComparator() {
        return (a, b) -> Integer.compare(a.getItemId(), b.getItemId());
    }

    /** Recently used stickers, the last used first. */
    public static Comparator<StickerItem> getRecentComparator() {
        return (a, b) -> Long.compare(b.getRecentTime(), a.getRecentTime());
    }

    /** Sticky collections, the last stuck first. */
    public static Comparator<StickerCollection> getStickyComparator() {
        return (a, b) -> Long.compare(b.getLastSticky(), a.getLastSticky());
    }

    /** Sticker collections in their order. */
    public static Comparator<StickerCollection> getCollectionComparator() {
        return (a, b) -> Integer.compare(a.getOrder(), b.getOrder());
    }

    /** Threads, the one with the newest message first. */
    public static Comparator<ThreadModel> getThreadComparator() {
        return (a, b) -> Long.compare(b.getLatestTime(), a.getLatestTime());
    }

    /** Pinned threads, the last pinned (latest activity mark) first. */
    public static Comparator<ThreadModel> getPinnedComparator() {
        return (a, b) -> Long.compare(b.getLastActivity(), a.getLastActivity());
    }

    /** Contacts by name, ignoring case; those without a name last. */
    public static Comparator<Contact> getPhoneNumberComparator() {
        return (a, b) -> {
            String nameA = a.getName();
            String nameB = b.getName();
            if (nameA == null || nameB == null) return nameA == null ? (nameB == null ? 0 : 1) : -1;
            return nameA.compareToIgnoreCase(nameB);
        };
    }
}
