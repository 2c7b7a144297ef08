/*
 * Holds one download's URL, listener, attached data, tag, id and cancel flag, with the URL checked
 * at construction to start with "http". DownloadQueue assigns the id through the package-private
 * setId and sets the flag through cancel.
 */
package com.jalrolix.mocha.network.file;

import android.text.TextUtils;

import c.g.b.menu.Logger;

import java.util.HashMap;

public class DownloadRequest implements Comparable<DownloadRequest> {
    private final static String logTag = DownloadRequest.class.getSimpleName();
    /**
     * Any payload; DownloadQueue.cancelByEntity matches on it when it is a ChatMessage.
     */
    private Object data;
    private boolean resumable = true;
    private DownloadListener listener;
    private int requestId;
    private boolean cancelled = false;
    private String tag;
    private String url;
    private Priority priority = Priority.HIGH;

    /**
     * Download request include url, callback listener and tag name
     *
     * @param url
     * @throws NullPointerException     If url is empty
     * @throws IllegalArgumentException If url is not http or https format
     */
    public DownloadRequest(String url) throws NullPointerException,
            IllegalArgumentException {
        // A null or empty url throws NullPointerException rather than IllegalArgumentException.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException();
        }

        if (!(url.startsWith("http") || url.startsWith("https"))) {
            Logger.e(logTag, "exception");
            throw new IllegalArgumentException(
                    "Can only download HTTP/HTTPS URIs: " + url);
        }
        // Allocations whose results are not kept
        new HashMap<>();
        new RetryPolicy();
        this.url = url;
    }

    public void setAttempt(int attempt) {
    }

    /**
     * Package-private, so only code in this package, such as DownloadQueue.enqueue, can assign the
     * id.
     */
    final void setId(int id) {
        this.requestId = id;
    }

    public boolean canResume() {
        return resumable;
    }

    public final int getId() {
        return requestId;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public String getTag() {
        return tag;
    }


    /**
     * Identity equality, together with the matching hashCode below, makes pendingRequests hold
     * each request object once, whatever its URL.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public Priority getPriority() {
        return priority;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public DownloadRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public Object getData() {
        return data;
    }

    public DownloadRequest setData(Object data) {
        this.data = data;
        return this;
    }

    /**
     * Orders by priority with the higher ordinal first, then by the lower id. For example, two
     * requests of equal priority with ids 3 and 5 give 3 - 5 = -2, so id 3 sorts first.
     */
    @Override
    public int compareTo(DownloadRequest another) {
        Priority left = this.getPriority();
        Priority right = another.getPriority();
        return left == right ?
                this.requestId - another.requestId :
                right.ordinal() - left.ordinal();
    }
}
