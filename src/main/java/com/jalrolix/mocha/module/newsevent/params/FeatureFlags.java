package com.jalrolix.mocha.module.newsevent.params;

/**
 * Paging request for the related-article lists of an article (NewsApi getListCateRelateOld*,
 * getListCateRelateEvent): the article's source (pid) and category (cid), the event when the list
 * is an event's, the page and the time of the last article shown.
 */
public class FeatureFlags {
    private final int pid;
    private final int cid;
    private final int eventId;
    private final int page;
    private final long timestamp;

    public FeatureFlags(int pid, int cid, int eventId, int page, long timestamp) {
        this.pid = pid;
        this.cid = cid;
        this.eventId = eventId;
        this.page = page;
        this.timestamp = timestamp;
    }

    public int getPid() {
        return pid;
    }

    public int getCid() {
        return cid;
    }

    public int getEventId() {
        return eventId;
    }

    public int getPage() {
        return page;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
