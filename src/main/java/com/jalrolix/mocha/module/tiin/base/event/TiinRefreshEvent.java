package com.jalrolix.mocha.module.tiin.base.event;

/**
 * Posted when a Tiin tab is selected again: the tab's position. The Tiin screen scrolls its page
 * back to the top, and a category page (position above 0) scrolls its list.
 */
public class TiinRefreshEvent {
    private final int value;

    public TiinRefreshEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean shouldRefresh() {
        return value >= 0;
    }
}
