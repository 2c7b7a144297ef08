package com.jalrolix.mocha.module.gameLive.socket;

/**
 * Posted on the EventBus when the game socket changes state: 1 opened, 3 closed, 4 error.
 */
public class SocketEvent {
    private final int state;

    public SocketEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
