/*
 * Keeps a two-way, process-wide map between message ids and the views showing them, plus a shared
 * main-looper Handler. register keeps both maps consistent when a view is reused for another id.
 * clearAll empties both maps and drops the Handler, which initMainHandler recreates.
 */
package com.jalrolix.mocha.helper.messaging;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.ConcurrentHashMap;

public class ViewIdRegistry {
    private static ConcurrentHashMap<Integer, View> viewsById = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<View, Integer> idsByView = new ConcurrentHashMap<>();
    private static Handler mainHandler;

    public static void register(int messageId, View view) {
        // If the view was registered under another id, that id's entry is removed only while it
        // still points to this view, so a newer view for the old id is kept.
        Integer oldId = idsByView.put(view, messageId);
        if (oldId != null && oldId != messageId)
            viewsById.remove(oldId, view);
        viewsById.put(messageId, view);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static synchronized void initMainHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static View getViewById(int id) {
        if (viewsById.containsKey(id))
            return viewsById.get(id);
        return null;
    }

    public static int getIdByView(View view) {
        if (idsByView.containsKey(view))
            return idsByView.get(view);
        return -1;
    }

    public static synchronized void clearAll() {
        viewsById.clear();
        idsByView.clear();
        mainHandler = null;
    }
}
