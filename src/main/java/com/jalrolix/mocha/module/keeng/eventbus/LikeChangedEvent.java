package com.jalrolix.mocha.module.keeng.eventbus;

/**
 * Posted on the EventBus when the user likes or unlikes the song being played.
 */
public class LikeChangedEvent {
    private final boolean like;

    public LikeChangedEvent(boolean like) {
        this.like = like;
    }

    public boolean isLike() {
        return like;
    }
}
