package com.jalrolix.mocha.module.livestream.socket.impl;

import androidx.annotation.Nullable;

import com.jalrolix.mocha.module.livestream.socket.event.SocketEvent;
import com.jalrolix.mocha.module.livestream.socket.event.SocketMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the live-stream socket connections: the subclass opens the transport and reports its
 * state changes and text frames here, which hands them to the listeners.
 */
public abstract class SocketConnection {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onEvent(SocketEvent event);

        void onMessage(SocketMessage message);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Connects unless a socket is already open.
     */
    public void open() {
        if (getSocket() == null) {
            connect();
        }
    }

    protected abstract void connect();

    @Nullable
    protected abstract Object getSocket();

    public abstract void close();

    protected abstract void send(String json);

    protected void onEvent(SocketEvent event) {
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }

    protected void onMessage(String text) {
        SocketMessage message = SocketMessage.parse(text);
        if (message == null) {
            return;
        }
        for (Listener listener : listeners) {
            listener.onMessage(message);
        }
    }
}
