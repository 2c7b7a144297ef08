/*
 * Wraps a thread-safe copy-on-write list of official pages; the constructor keeps the caller's
 * list and the getter returns that same instance.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * model for list page official
 */
public class PageList implements Serializable {
    private CopyOnWriteArrayList<OfficialPage> pages;

    public PageList(CopyOnWriteArrayList<OfficialPage> pages) {
        this.pages = pages;
    }

    public CopyOnWriteArrayList<OfficialPage> getPages() {
        return pages;
    }
}
