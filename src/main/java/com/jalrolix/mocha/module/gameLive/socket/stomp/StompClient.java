/*
 * Speaks STOMP over one OkHttp WebSocket. connect opens the socket, and onOpen sends the CONNECT
 * frame. Incoming text frames are parsed and routed by command, with lifecycle events and
 * per-destination messages pushed through PublishProcessors. The topics map records every
 * destination asked for. The connected flag decides whether topic subscribes at once or waits for
 * CONNECTED, which then subscribes every recorded destination. Listener callbacks run on OkHttp
 * threads while callers use topic and disconnect, hence the concurrent maps and the volatile flag.
 */
package com.jalrolix.mocha.module.gameLive.socket.stomp;

import com.jalrolix.mocha.module.gameLive.socket.stomp.model.StompMessage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A STOMP 1.2 client over an OkHttp WebSocket. lifecycle() reports the connection, topic(path)
 * the messages of a destination; a topic asked for before the connection is up is subscribed as
 * soon as the server answers CONNECTED.
 */
public class StompClient {
    private final OkHttpClient okHttpClient;
    private final String url;
    /**
     * PublishProcessor keeps no history: a subscriber sees only events emitted after it
     * subscribes, so an OPENED emitted earlier is not replayed.
     */
    private final PublishProcessor<LifecycleEvent> lifecycle = PublishProcessor.create();
    /**
     * One processor per destination, reused by repeated topic calls; this map is also the list
     * that is re-subscribed on each CONNECTED.
     */
    private final Map<String, PublishProcessor<StompMessage>> topics = new ConcurrentHashMap<>();
    /**
     * Keeps the same subscription id for a destination across re-subscribes; ids run sub-0, sub-1
     * and so on, in order of first subscribe.
     */
    private final Map<String, String> subscriptionIds = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();
    /**
     * Null before connect and after disconnect or reset.
     */
    private WebSocket webSocket;
    private volatile boolean connected;

    StompClient(OkHttpClient okHttpClient, String url) {
        this.okHttpClient = okHttpClient;
        this.url = url;
    }

    public void connect() {
        // A second connect while a socket exists does nothing, even if that socket has already
        // closed or failed.
        if (webSocket != null) {
            return;
        }
        webSocket = okHttpClient.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                Map<String, String> headers = new LinkedHashMap<>();
                // Offers STOMP 1.1 and 1.2 and turns heart-beats off in both directions.
                headers.put("accept-version", "1.1,1.2");
                headers.put("heart-beat", "0,0");
                socket.send(new StompMessage("CONNECT", headers, null).compile());
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                StompMessage frame = StompMessage.parse(text);
                // Frames that StompMessage.parse cannot read are ignored.
                if (frame == null) {
                    return;
                }
                if ("CONNECTED".equals(frame.getCommand())) {
                    connected = true;
                    // Subscribes every destination requested so far, including those asked for
                    // before the connection was up.
                    for (String destination : topics.keySet()) {
                        subscribe(destination);
                    }
                    lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                } else if ("MESSAGE".equals(frame.getCommand())) {
                    // String.valueOf turns a missing destination header into "null", which matches
                    // only a topic registered under that literal name.
                    PublishProcessor<StompMessage> topic = topics.get(String.valueOf(frame.findHeader("destination")));
                    if (topic != null) {
                        topic.onNext(frame);
                    }
                } else if ("ERROR".equals(frame.getCommand())) {
                    // A server ERROR frame is reported as a lifecycle error but leaves the
                    // connected flag as it is.
                    lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR,
                            new Exception(frame.findHeader("message"))));
                }
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                connected = false;
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                // Transport failures are reported as ERROR events wrapping the cause, not as
                // CLOSED.
                connected = false;
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception(t)));
            }
        });
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    public Flowable<StompMessage> topic(String destination) {
        // Repeated calls for a destination return the same processor without subscribing again.
        PublishProcessor<StompMessage> topic = topics.get(destination);
        if (topic == null) {
            topic = PublishProcessor.create();
            topics.put(destination, topic);
            // Before CONNECTED the destination is only recorded, and the CONNECTED handler
            // subscribes it later.
            if (connected) {
                subscribe(destination);
            }
        }
        return topic;
    }

    private void subscribe(String destination) {
        String id = subscriptionIds.get(destination);
        if (id == null) {
            id = "sub-" + nextId.getAndIncrement();
            subscriptionIds.put(destination, id);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("id", id);
        headers.put("destination", destination);
        // Each call sends a fresh SUBSCRIBE frame, so a later CONNECTED subscribes again under the
        // remembered id.
        webSocket.send(new StompMessage("SUBSCRIBE", headers, null).compile());
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        if (webSocket != null) {
            // DISCONNECT is sent only after CONNECTED; the socket is then closed with the
            // normal-closure code 1000.
            if (connected) {
                webSocket.send(new StompMessage("DISCONNECT", new LinkedHashMap<String, String>(), null).compile());
            }
            webSocket.close(1000, null);
            webSocket = null;
        }
        // Cleared even when there was no socket, so isConnected reads false afterwards.
        connected = false;
    }

    /**
     * Drops the socket and the subscriptions, so the next connect starts afresh.
     */
    public void reset() {
        connected = false;
        if (webSocket != null) {
            // cancel drops the socket at once without a close handshake, unlike disconnect.
            webSocket.cancel();
            webSocket = null;
        }
        // Processors handed out earlier get no further messages, so callers must call topic again
        // after the next connect.
        topics.clear();
        subscriptionIds.clear();
    }
}
