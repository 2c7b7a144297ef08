package com.jalrolix.mocha.module.tabvideo.event;

/**
 * Posted on EventBus to the video tab: scroll to the top, and show the page at position (-1 keeps
 * the current page).
 */
public class VideoItemEvent {
    private final boolean scrollToTop;
    private final int position;

    public VideoItemEvent(boolean scrollToTop, int position) {
        this.scrollToTop = scrollToTop;
        this.position = position;
    }

    public boolean isScrollToTop() {
        return scrollToTop;
    }

    public int getPosition() {
        return position;
    }
}
