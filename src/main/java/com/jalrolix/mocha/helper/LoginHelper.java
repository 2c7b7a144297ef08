/*
 * Keeps one shared instance for the process and logs in by phone number and code in two stages.
 * First it checks the input and the connection on the caller's thread, then it runs a blocking
 * login on a new thread and posts the outcome to the main looper.
 */
package com.jalrolix.mocha.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.natcom.superapp.R;

import app.api.response.ApiResponse;

/**
 * Logs a guest in from the login dialog: the phone number and the code the server sent it, over
 * the chat connection (RoomManager.login). The result comes on the main thread.
 */
public class LoginHelper {
    private static LoginHelper instance;
    private final ApplicationController app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LoginHelper(ApplicationController app) {
        this.app = app;
    }

    public static synchronized LoginHelper getInstance(ApplicationController app) {
        // The first app passed in is kept; later calls with another app get the same instance.
        if (instance == null) {
            instance = new LoginHelper(app);
        }
        return instance;
    }

    public void login(BaseSlidingFragmentActivity activity, final String number, final String code,
                      final AvnoHelper.RequestCallback callback) {
        // Early failures call back at once on the caller's thread, not through mainHandler: 400
        // for a missing value, -1 with no connection.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(code)) {
            callback.onError(400, app.getString(R.string.code_invalid_format));
            return;
        }
        if (!NetworkUtils.isConnected(app)) {
            callback.onError(-1, app.getString(R.string.error_internet_disconnect));
            return;
        }
        new Thread(() -> {
            // This blocks, so it runs off the main thread; both values are trimmed first.
            ApiResponse response = app.getRoomManager().login(app, number.trim(), code.trim(),
                    app.getAccountManager().getRegion(), true, "code", null, null);
            // Only the code matters: 200 is success, 401 is a wrong code, and anything else asks
            // the user to retry.
            final int result = response.getCode();
            mainHandler.post(() -> {
                if (result == 200) {
                    callback.onSuccess(app.getString(R.string.login_success));
                } else if (result == 401) {
                    callback.onError(result, app.getString(R.string.code_invalid_format));
                } else {
                    callback.onError(result, app.getString(R.string.login_fail_and_retry));
                }
            });
        }).start();
    }
}
