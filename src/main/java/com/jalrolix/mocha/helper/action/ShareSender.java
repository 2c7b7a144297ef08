/*
 * Builds the signed share request from the thread's owner number, the sender, the packet id and
 * the song id, sending each missing value as an empty string. The reply is mapped to SendListener:
 * code 200 calls onResponse, and any other code calls onError with a text to show.
 */
package com.jalrolix.mocha.helper.action;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;
import com.natcom.superapp.R;

import org.json.JSONObject;

/**
 * Shares the song of a chat message through the server (the thread, the message's sender and
 * packet say which one); the server's message is shown on failure.
 */
public class ShareSender {
    private static ShareSender instance;
    private final ApplicationController app;

    public interface SendListener {
        void onError(String errorMessage);

        void onResponse();
    }

    private ShareSender(ApplicationController app) {
        this.app = app;
    }

    /**
     * One instance for the app, created on first use.
     */
    public static synchronized ShareSender getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ShareSender(app);
        }
        return instance;
    }

    public void share(ThreadModel thread, ChatMessage message, String sender, String packetId, MediaModel media,
                      final SendListener listener) {
        String threadKey = thread == null || thread.getOwnerNumber() == null ? "" : thread.getOwnerNumber();
        String from = sender == null ? "" : sender;
        String packet = packetId == null ? "" : packetId;
        String songId = media == null || media.getId() == null ? "" : media.getId();
        // The signed data is the four values in field order; for example, owner "A", sender "B",
        // packet "C" and song "D" give "ABCD".
        SignedRequest.post(app, BookUrlKeys.SHARE_MEDIA, threadKey + from + packet + songId,
                new SignedRequest.ResultListener() {
                    @Override
                    public void onResult(int code, JSONObject json) {
                        if (code == 200) {
                            listener.onResponse();
                        } else {
                            // With no reply (no account, a network error or an unreadable body)
                            // json is null, and a missing or empty desc also falls back to the
                            // generic error string.
                            String desc = json == null ? null : json.optString("desc");
                            listener.onError(TextUtils.isEmpty(desc) ? app.getString(R.string.e601_error_but_undefined) : desc);
                        }
                    }
                }, "thread", threadKey, "sender", from, "packetId", packet, "songId", songId);
    }
}
