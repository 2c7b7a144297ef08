package com.jalrolix.mocha.module.livestream.socket.filter;

import com.jalrolix.mocha.module.livestream.socket.event.SocketMessage;

/**
 * Decides whether a socket message belongs to a destination.
 */
public interface MessageFilter {
    boolean matches(String destination, SocketMessage msg);
}
