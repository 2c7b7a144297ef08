package com.jalrolix.mocha.module.livestream.socket.impl;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.jalrolix.mocha.module.livestream.socket.event.SocketEvent;
import com.jalrolix.mocha.module.livestream.socket.event.SocketMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The live-stream socket hands its state changes and STOMP frames to its listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OkHttpSocketTest {

    private final BlockingQueue<String> seen = new LinkedBlockingQueue<>();

    private OkHttpSocket listenedSocket(String url) {
        OkHttpSocket socket = new OkHttpSocket(url, null, new OkHttpClient());
        socket.addListener(new SocketConnection.Listener() {
            @Override
            public void onEvent(SocketEvent event) {
                seen.add(event.getState().name());
            }

            @Override
            public void onMessage(SocketMessage message) {
                seen.add(message.findHeader("destination") + " " + message.getPayload());
            }
        });
        return socket;
    }

    @Test
    public void openedSocketDeliversFramesAsMessages() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try (Socket client = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String key = null;
                for (String line; !(line = in.readLine()).isEmpty(); ) {
                    if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
                }
                byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(
                        (key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + Base64.encodeToString(sha1, Base64.NO_WRAP) + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                byte[] frame = "MESSAGE\ndestination:/topic/live\n\n{\"a\":1}\u0000".getBytes(StandardCharsets.UTF_8);
                out.write(new byte[]{(byte) 0x81, (byte) frame.length});
                out.write(frame);
                out.flush();
                in.read();
            } catch (Exception ignored) {
            }
        }).start();

        OkHttpSocket socket = listenedSocket("ws://127.0.0.1:" + server.getLocalPort() + "/live");
        socket.open();

        assertEquals("OPENED", seen.poll(10, TimeUnit.SECONDS));
        assertEquals("/topic/live {\"a\":1}", seen.poll(10, TimeUnit.SECONDS));
        socket.close();
        server.close();
    }

    @Test
    public void failedConnectReportsErrorThenClosed() throws Exception {
        ServerSocket unused = new ServerSocket(0);
        int port = unused.getLocalPort();
        unused.close();

        listenedSocket("ws://127.0.0.1:" + port + "/live").open();

        assertEquals("ERROR", seen.poll(10, TimeUnit.SECONDS));
        assertEquals("CLOSED", seen.poll(10, TimeUnit.SECONDS));
    }
}
