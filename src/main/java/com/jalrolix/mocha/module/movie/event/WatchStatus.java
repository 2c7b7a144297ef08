package com.jalrolix.mocha.module.movie.event;

/**
 * A sticky EventBus event: the watched or watch-later films changed, so their lists reload.
 */
public class WatchStatus {
    private boolean changed;

    public WatchStatus(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
