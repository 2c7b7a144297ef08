/*
 * A single instance, built on the first getInstance call, keeps the application it was first
 * given. requestConfirm checks connectivity, shows a waiting dialog and posts the server id,
 * signed, under the CONFIRM_MESSAGE key. When the result arrives it closes the dialog, then either
 * calls the listener or shows an error toast.
 */
package com.jalrolix.mocha.helper;

import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;
import com.jalrolix.mocha.helper.action.SignedRequest;
import com.natcom.superapp.R;

import org.json.JSONObject;

/**
 * Confirms a message that asks the user to confirm it (its confirm button): tells the server,
 * and on success the listener marks the message confirmed. A failure shows the server's message.
 */
public class MessageConfirmHelper {
    private static MessageConfirmHelper instance;
    private final ApplicationController app;

    public interface OnConfirmListener {
        void onSuccess();
    }

    private MessageConfirmHelper(ApplicationController app) {
        this.app = app;
    }

    public static synchronized MessageConfirmHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new MessageConfirmHelper(app);
        }
        return instance;
    }

    public void requestConfirm(final BaseSlidingFragmentActivity activity, String serverId,
                               final OnConfirmListener listener) {
        // When offline it returns before the dialog is shown, so nothing needs dismissing and the
        // listener is not called.
        if (!NetworkUtils.isConnected(app)) {
            activity.showToastRes(R.string.error_internet_disconnect);
            return;
        }
        // A null id is sent as "", both as the request data and as the "serverId" field.
        String id = serverId == null ? "" : serverId;
        activity.showLoadingWithRes("", R.string.waiting);
        SignedRequest.post(app, BookUrlKeys.CONFIRM_MESSAGE, id, new SignedRequest.ResultListener() {
            @Override
            public void onResult(int code, JSONObject json) {
                // Dismissed before branching, so the waiting dialog closes on every result code.
                activity.dismissLoadingDialog();
                if (code == 200) {
                    listener.onSuccess();
                } else if (json != null && !TextUtils.isEmpty(json.optString("desc"))) {
                    activity.showToast(json.optString("desc"));
                } else {
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            }
        }, "serverId", id);
    }
}
