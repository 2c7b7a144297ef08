/*
 * Adapts an OkHttp WebSocket to SocketConnection. connect opens the socket with the configured
 * request headers, and its listener turns OkHttp callbacks into SocketEvents and text messages
 * handed to the base class's onEvent and onMessage. The socket field is shared by connect, close,
 * send and the callbacks; it is cleared when the connection closes or fails, which makes close do
 * nothing afterwards. send relies on connect having set the socket and the connection still being
 * open.
 */
package com.jalrolix.mocha.module.livestream.socket.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrolix.mocha.module.livestream.socket.event.SocketEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class OkHttpSocket extends SocketConnection {

    private final String url;
    private final OkHttpClient client;
    @NonNull
    private final Map<String, String> headers;
    @Nullable
    private WebSocket socket;

    public OkHttpSocket(String url, @Nullable Map<String, String> headers, OkHttpClient client) {
        this.url = url;
        // A null map becomes an empty one, so addHeaders can iterate without a check.
        this.headers = headers == null ? new HashMap<>() : headers;
        this.client = client;
    }

    @Override
    protected void connect() {

        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);

        // newWebSocket returns at once and connects in the background, so the callbacks below run
        // later on OkHttp's threads, not inside connect.
        socket = client.newWebSocket(builder.build(), new WebSocketListener() {

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                socket = null;
                onEvent(new SocketEvent(SocketEvent.SocketState.CLOSED));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the peer's close with the same code and reason so the closing handshake
                // completes and onClosed follows.
                webSocket.close(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // A failure reports ERROR with the cause wrapped, then clears the socket and
                // reports CLOSED, so listeners see the connection end as with a normal close.
                onEvent(new SocketEvent(SocketEvent.SocketState.ERROR, new Exception(t)));
                socket = null;
                onEvent(new SocketEvent(SocketEvent.SocketState.CLOSED));
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                OkHttpSocket.this.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, @NonNull ByteString byteString) {
                // Binary frames are decoded as UTF-8 and handled exactly like text frames.
                OkHttpSocket.this.onMessage(byteString.utf8());
            }

            @Override
            public void onOpen(WebSocket webSocket, @NonNull Response response) {
                SocketEvent e = new SocketEvent(SocketEvent.SocketState.OPENED);
                e.setHeaders(parseHeaders(response));
                onEvent(e);
            }
        });

    }

    @Nullable
    @Override
    protected Object getSocket() {
        return socket;
    }

    @Override
    public void close() {
        if (socket != null) {
            // 1000 is the WebSocket normal-closure code; nothing happens if the socket was never
            // opened or is already cleared.
            socket.close(1000, "");
        }
    }

    @NonNull
    private TreeMap<String, String> parseHeaders(@NonNull Response response) {
        TreeMap<String, String> headers = new TreeMap<>();
        Headers responseHeaders = response.headers();
        for (String key : responseHeaders.names()) {
            // Headers.get returns the last value for a name, so a repeated header keeps only one
            // value; names end up sorted by the TreeMap.
            headers.put(key, responseHeaders.get(key));
        }
        return headers;
    }

    @Override
    protected void send(String json) {
        socket.send(json);
    }

    private void addHeaders(@NonNull Request.Builder request, @NonNull Map<String, String> headers) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            request.addHeader(e.getKey(), e.getValue());
        }
    }
}
