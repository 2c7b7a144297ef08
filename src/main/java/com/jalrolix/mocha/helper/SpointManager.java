package com.jalrolix.mocha.helper;

import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;
import com.jalrolix.mocha.helper.action.SignedRequest;
import com.jalrolix.mocha.ui.dialog.ConvertSpointDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import com.natcom.superapp.R;

import org.json.JSONObject;

/**
 * The user's points ("spoint"): the balance the server last reported (kept in the app prefs), the
 * points a completed sponsor link earns, and converting points from the "point" menu.
 * Every reply may carry the new balance as "spoint".
 */
public class SpointManager {
    private static final String PREF_SPOINT = "PREF_SPOINT_BALANCE";
    private static SpointManager instance;
    private final ApplicationController app;

    public interface ResultListener {
        void onFailed(int code, String message);

        void onSuccess(String msg);
    }

    private SpointManager(ApplicationController app) {
        this.app = app;
    }

    public static synchronized SpointManager getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new SpointManager(app);
        }
        return instance;
    }

    /** The points balance as a whole number in text ("0" until the server reports one). */
    public String getSpoint() {
        return String.valueOf(app.getPref().getInt(PREF_SPOINT, 0));
    }

    /** Claims the points of a sponsor link the user stayed on for its whole time. */
    public void completeSponsor(String sponsorId, ResultListener listener) {
        send(BookUrlKeys.SPONSOR_COMPLETE, listener, sponsorId == null ? "" : sponsorId, "sponsorId", sponsorId);
    }

    /**
     * The "point" menu: fetches the balance, then asks how many points to convert and sends the
     * conversion; the server's message is shown.
     */
    public void openSpoint(final BaseSlidingFragmentActivity activity) {
        activity.showLoadingWithRes("", R.string.waiting);
        send(BookUrlKeys.GET_SPOINT, new ResultListener() {
            @Override
            public void onFailed(int code, String message) {
                activity.dismissLoadingDialog();
                showMessage(activity, message);
            }

            @Override
            public void onSuccess(String msg) {
                activity.dismissLoadingDialog();
                showConvertDialog(activity);
            }
        }, "");
    }

    private void showConvertDialog(final BaseSlidingFragmentActivity activity) {
        ConvertSpointDialog dialog = new ConvertSpointDialog(activity, true)
                .setTitle(activity.getString(R.string.tab_more_point))
                .setTopMessage(activity.getString(R.string.spoint_balance, getSpoint()))
                .setNegativeText(activity.getString(R.string.cancel))
                .setPositiveText(activity.getString(R.string.ok))
                .setPositiveListener(new ResultCallback2<String>() {
                    @Override
                    public void onResult(String amount) {
                        activity.showLoadingWithRes("", R.string.waiting);
                        send(BookUrlKeys.CONVERT_SPOINT, new ResultListener() {
                            @Override
                            public void onFailed(int code, String message) {
                                activity.dismissLoadingDialog();
                                showMessage(activity, message);
                            }

                            @Override
                            public void onSuccess(String msg) {
                                activity.dismissLoadingDialog();
                                showMessage(activity, msg);
                            }
                        }, amount, "amount", amount);
                    }
                });
        dialog.show();
    }

    private static void showMessage(BaseSlidingFragmentActivity activity, String message) {
        if (TextUtils.isEmpty(message)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
        } else {
            activity.showToast(message);
        }
    }

    /**
     * A signed request (SignedRequest); code 200 is success, "desc" the message, "spoint" the new
     * balance.
     */
    private void send(BookUrlKeys key, final ResultListener listener, String data, String... fields) {
        if (!NetworkUtils.isConnected(app)) {
            listener.onFailed(-1, app.getString(R.string.error_internet_disconnect));
            return;
        }
        SignedRequest.post(app, key, data, new SignedRequest.ResultListener() {
            @Override
            public void onResult(int code, JSONObject json) {
                if (json == null) {
                    listener.onFailed(code, app.getString(R.string.e601_error_but_undefined));
                    return;
                }
                if (json.has("spoint")) {
                    app.getPref().edit().putInt(PREF_SPOINT, json.optInt("spoint", 0)).apply();
                }
                if (code == 200) {
                    listener.onSuccess(json.optString("desc"));
                } else {
                    listener.onFailed(code, json.optString("desc"));
                }
            }
        }, fields);
    }
}
