/*
 * Carries one connection change to socket listeners: the new state, an optional exception
 * describing a failure, and a map of headers that can be attached after construction.
 */
package com.jalrolix.mocha.module.livestream.socket.event;

import java.util.TreeMap;

public class SocketEvent {

    private final SocketState state;
    private TreeMap<String, String> headers = new TreeMap<>();
    private Exception error;

    public SocketEvent(SocketState state) {
        this.state = state;
    }

    public Exception getError() {
        return error;
    }

    public SocketState getState() {
        return state;
    }

    /**
     * OkHttpSocket uses this form for ERROR events; the one-argument constructor leaves error
     * null, so getError returns null for other states.
     */
    public SocketEvent(SocketState state, Exception error) {
        this.state = state;
        this.error = error;
    }

    public void setHeaders(TreeMap<String, String> headers) {
        this.headers = headers;
    }

    public enum SocketState {
        OPENED,
        CLOSED,
        ERROR,
        FAILED_SERVER_HEARTBEAT
    }
}
