/*
 * Posts one message report through SignedRequest.post. The room, packet, sender and report kind
 * form the signed data, and the message text is sent alongside but is not signed. The reply code
 * decides which callback method runs.
 */
package com.jalrolix.mocha.helper.action;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;

import org.json.JSONObject;

import app.call.request.StoreCallback;

/** Reports a message of a room chat to the server (kind 1, 2 or 3 of the report menu). */
public class ReportHelper {
    private static ReportHelper instance;
    private final ApplicationController app;

    private ReportHelper(ApplicationController app) {
        this.app = app;
    }

    /**
     * A single shared instance; the app passed by the first caller is the one kept.
     */
    public static synchronized ReportHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ReportHelper(app);
        }
        return instance;
    }

    public void report(ChatMessage message, int kind, final StoreCallback callback) {
        // Null ids become empty strings, so neither the fields nor the signed text carry nulls.
        String roomId = message.getRoomId() == null ? "" : message.getRoomId();
        String packetId = message.getPacketId() == null ? "" : message.getPacketId();
        String sender = message.getSender() == null ? "" : message.getSender();
        String type = String.valueOf(kind);
        SignedRequest.post(app, BookUrlKeys.REPORT_ROOM_MESSAGE, roomId + packetId + sender + type,
                new SignedRequest.ResultListener() {
                    @Override
                    public void onResult(int code, JSONObject json) {
                        // The callback is optional; with null the report is still sent and the
                        // reply is dropped.
                        if (callback == null) return;
                        if (code == 200) callback.onResponse();
                        else callback.onError(code);
                    }
                }, "roomId", roomId, "packetId", packetId, "sender", sender,
                "content", message.getContent(), "type", type);
    }
}
