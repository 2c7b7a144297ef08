/*
 * Decodes texts containing emoticons into styled Spanned values on one background daemon thread
 * and stores each result in the shared EmoticonCache under its original text. Callers hand strings
 * to enqueue, which appends them to the queue and wakes the worker. The worker loops in
 * processQueue, taking the head of the queue through takeNext and waiting on the queue's monitor
 * while it is empty. Both sides synchronize on the queue itself.
 */
package com.jalrolix.mocha.helper.emoticon;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import c.g.b.menu.Logger;

import com.jalrolix.mocha.helper.TextHelper;

import java.util.LinkedList;

public class EmoticonDecodeWorker {
    private final String tag = EmoticonDecodeWorker.class.getSimpleName();
    private EmoticonCache cache;
    private Html.ImageGetter imageGetter;
    private Thread decodeThread;
    private boolean running = false;
    // hàng đợi nội dung cần decode
    private final LinkedList<Object> queue = new LinkedList<>();

    public EmoticonDecodeWorker(Context context) {
        cache = EmoticonCache.getInstance(context);
        imageGetter = EmoticonCache.getInstance(context).getImageGetter();
        start();
    }

    /**
     * A single if, not a loop, guards the wait: a wakeup that finds the queue still empty falls
     * through to a null return, and processQueue simply calls again.
     */
    private Object takeNext() {
        synchronized (queue) {
            if (queue.isEmpty()) {
                notifyTaskEmpty();
                try {
                    queue.wait(); // Wait until there is next data
                } catch (InterruptedException ex) {
                    Logger.e(tag, "InterruptedException", ex);
                    reset();
                }
            }
            // After an interrupt the queue was emptied: nothing to take.
            return queue.isEmpty() ? null : queue.removeFirst();
        }
    }

    private void processQueue() {
        // Null items from takeNext are skipped by decodeItem, so the loop keeps waiting instead of
        // ending.
        while (running)
            decodeItem(takeNext());
    }

    private void notifyTaskEmpty() {
        Logger.i(tag, "notifyTaskEmpty: ");
    }

    /**
     * Clearing decodeThread lets a later start() build a fresh thread instead of reusing the old
     * one.
     */
    public void reset() {
        decodeThread = null;
        queue.clear();
    }

    private void decodeItem(Object item) {
        if (item == null) return;
        String text = (String) item;
        if (TextUtils.isEmpty(text)) return;
        // The text is HTML-escaped first so its own characters stay literal, then replaceEmoticons
        // rewrites it before it is parsed with imageGetter; the cache key stays the unescaped
        // text.
        Spanned spanned = TextHelper.fromHtml(EmoticonRepository.replaceEmoticons(TextHelper.getInstance().escapeHtml(text)), imageGetter, null);
        cache.put(text, spanned);
    }

    // start thread
    public void start() {
        if (decodeThread == null) {
            decodeThread = new Thread() {
                public void run() {
                    running = true;
                    processQueue();
                    running = false;
                }
            };
            decodeThread.setName("thread decode emoticon");
            decodeThread.setDaemon(true);
        }
        // Thread.start may be called only once per Thread object, so this relies on running being
        // false only before the thread has begun.
        if (!running) {
            decodeThread.start();
        }
    }

    /** Drops the decoded value of a text, so it is decoded again when next shown. */
    public void removeCache(String text) {
        cache.remove(text);
    }

    /**
     * Null items are dropped here, and notify wakes the single waiting worker.
     */
    public void enqueue(Object item) {
        if (item == null) return;
        synchronized (queue) {
            queue.addLast(item);
            queue.notify(); // signal queue
        }
    }

}
