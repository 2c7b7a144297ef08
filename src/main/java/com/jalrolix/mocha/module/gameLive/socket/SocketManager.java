/*
 * Connects to a STOMP websocket, listens on one topic and turns each JSON payload into a
 * GameLiveMessage posted on the default EventBus. One instance, made on first use, holds the
 * current client in a shared field that each connect call replaces. Lifecycle changes are logged,
 * reported through ActionHelper and posted as SocketEvent codes: 1 when opened, 3 when closed and
 * 4 on error. isConnected and disconnect act on the client from the latest connect, and do nothing
 * before one.
 */
package com.jalrolix.mocha.module.gameLive.socket;

import android.annotation.SuppressLint;

import c.g.b.menu.Logger;
import app.platform.logging.AppLogger;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.module.gameLive.GameLiveActivity;
import com.jalrolix.mocha.module.gameLive.model.GameLiveMessage;
import com.jalrolix.mocha.module.gameLive.socket.stomp.Stomp;
import com.jalrolix.mocha.module.gameLive.socket.stomp.StompClient;
import com.jalrolix.mocha.module.gameLive.socket.stomp.model.StompMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {
    /**
     * Null until the first connect, then points at the client from the most recent connect call.
     */
    StompClient webSocket;

    /**
     * The holder class is only initialized here, on first call, and JVM class initialization
     * builds the instance exactly once, even with concurrent callers.
     */
    public static SocketManager getInstance() {
        return SingletonHolder.instance;
    }

    private SocketManager() {
    }

    /**
     * The Disposables returned by subscribe are not kept, hence the lint suppression.
     */
    @SuppressLint("CheckResult")
    public void connect(GameLiveActivity activity, String url) {
        // URL của WebSocket
        Logger.error("SocketManager", "connectWebSocket url: " + url);

        // Tạo một StompClient mới
        webSocket = Stomp.createClient(Stomp.ConnectionProvider.OKHTTP, url);

        // Kết nối tới WebSocket
        webSocket.connect();

        // Đăng ký một lắng nghe cho các sự kiện kết nối, ngắt kết nối và lỗi
        webSocket.lifecycle().subscribe(lifecycleEvent -> {
            switch (lifecycleEvent.getType()) {
                case OPENED:
                    // Ghi log khi kết nối mở thành công
                    Logger.info("SocketManager", "Stomp connection opened");

                    // Đăng ký một lắng nghe cho các tin nhắn từ một subscription
                    webSocket.topic("/topic/gameTH").subscribe(topicMessage -> {
                        Logger.debug("SocketManager", "Received message: " + topicMessage.getPayload());
                        // Xử lí tin nhắn từ topicMessage
                        handleMessage(topicMessage);
                    });
                    AppLogger.getInstance().log("Game Live: Stomp connection opened");
                    ActionHelper.reportError(ApplicationController.getInstance(), "GAME_LIVE_MESSAGE", "Game Live: Stomp connection opened");
                    EventBus.getDefault().post(new SocketEvent(1));
                    break;
                case CLOSED:
                    // Ghi log khi kết nối đóng lại
                    Logger.info("SocketManager", "Stomp connection closed");
                    AppLogger.getInstance().log("Game Live: Stomp connection closed");
                    ActionHelper.reportError(ApplicationController.getInstance(), "GAME_LIVE_MESSAGE", "Game Live: Stomp connection closed");
                    EventBus.getDefault().post(new SocketEvent(3));
                    break;
                case ERROR:
                    // Ghi log khi có lỗi xảy ra
                    Logger.error("SocketManager", "Stomp connection error", lifecycleEvent.getException());
                    webSocket.reset();
                    AppLogger.getInstance().log("Game Live: Stomp connection error");
                    ActionHelper.reportError(ApplicationController.getInstance(), "GAME_LIVE_MESSAGE", "Game Live: Stomp connection error");
                    EventBus.getDefault().post(new SocketEvent(4));
                    break;
            }
        });


    }

    /**
     * Returns false both before any connect and whenever the current client reports itself
     * disconnected.
     */
    public boolean isConnected() {
        if (webSocket != null) {
            return webSocket.isConnected();
        }
        return false;
    }

    /**
     * Does nothing if connect was never called.
     */
    public void disconnect() {
        if (webSocket != null) webSocket.disconnect();
    }

    private void handleMessage(StompMessage topicMessage) {
        try {
            // Parsing with JSONObject first means a non-JSON payload such as "abc" throws
            // JSONException, which is logged below, and nothing is posted.
            JSONObject jo = new JSONObject(topicMessage.getPayload());
            Gson gson = new Gson();
            GameLiveMessage message = gson.fromJson(jo.toString(), GameLiveMessage.class);
            EventBus.getDefault().post(message);
            // Messages of type 6 are still posted above, but they skip logging and reporting.
            if(message.getType() != 6) {
                AppLogger.getInstance().log("Game Live Message: " + topicMessage.getPayload());
                ActionHelper.reportError(ApplicationController.getInstance(), "GAME_LIVE_MESSAGE", "Game Live Message: " + topicMessage.getPayload());
            }
        } catch (JSONException e) {
            Logger.error("SocketManager", "JSONException", e);
        }

    }

    private static class SingletonHolder {
        private static final SocketManager instance = new SocketManager();
    }

}
