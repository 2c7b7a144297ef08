package com.jalrolix.mocha.module.livestream.socket.event;

import com.jalrolix.mocha.module.gameLive.socket.stomp.model.StompMessage;

/**
 * A text frame of the live-stream socket, in the same STOMP layout as the game socket: a command
 * line, "name:value" header lines, an empty line and the payload, ended by a NUL character.
 */
public class SocketMessage extends StompMessage {

    private SocketMessage(StompMessage frame) {
        super(frame);
    }

    /**
     * Heart-beat newlines give null.
     */
    public static SocketMessage parse(String text) {
        StompMessage frame = StompMessage.parse(text);
        return frame == null ? null : new SocketMessage(frame);
    }
}
