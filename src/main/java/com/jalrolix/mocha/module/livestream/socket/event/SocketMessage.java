package com.jalrolix.mocha.module.livestream.socket.event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text frame of the live-stream socket: a command line, "name:value" header lines, an empty
 * line and the payload, ended by a NUL character.
 */
public class SocketMessage {
    private final String command;
    private final Map<String, String> headers;
    private final String payload;

    public SocketMessage(String command, Map<String, String> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getCommand() {
        return command;
    }

    public String findHeader(String name) {
        return headers.get(name);
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Heart-beat newlines give null.
     */
    public static SocketMessage parse(String text) {
        String frame = text.replace("\r\n", "\n");
        int end = frame.indexOf('\u0000');
        if (end >= 0) {
            frame = frame.substring(0, end);
        }
        frame = frame.replaceFirst("^\n+", "");
        if (frame.isEmpty()) {
            return null;
        }
        int headerEnd = frame.indexOf("\n\n");
        String head = headerEnd < 0 ? frame : frame.substring(0, headerEnd);
        String body = headerEnd < 0 ? "" : frame.substring(headerEnd + 2);
        String[] lines = head.split("\n");
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0 && !headers.containsKey(lines[i].substring(0, colon))) {
                headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
            }
        }
        return new SocketMessage(lines[0], headers, body);
    }
}
