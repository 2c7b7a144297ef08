package com.jalrolix.mocha.module.newsevent.params;

/**
 * Paging request for a list of one category, source or event (NewsApi getCateList,
 * getListNewsOfSource, getEventView): its id, the page, the articles per page and the time of the
 * last article shown (0 for the newest).
 */
public class ProgressListener {
    private final int categoryId;
    private final int page;
    private final int num;
    private final long timestamp;

    public ProgressListener(int categoryId, int page, int num, long timestamp) {
        this.categoryId = categoryId;
        this.page = page;
        this.num = num;
        this.timestamp = timestamp;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getPage() {
        return page;
    }

    public int getNum() {
        return num;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
