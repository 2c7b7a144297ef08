/*
 * Fetches the account's call-out subscription from the server each time fetchCalloutData is
 * called. It first checks that there is a logged-in account with a token. It then builds a signed
 * form from the number, the time and a signature, and posts it through the shared Volley queue.
 * The JSON reply is turned into a CalloutData, or into an error text, for the caller's callback.
 * The single instance holds no state of its own, so calls can overlap and each answers only
 * through its own callback.
 */
package app.main.base.call;

import android.text.TextUtils;

import com.android.volley.Request;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.callout.CalloutData;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.restful.StringRequest;
import com.natcom.superapp.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import c.g.b.menu.Logger;

/**
 * The account's free call-out subscription as the server keeps it (minutes left, description, the
 * numbers it covers): a signed request, {"code":200,"data":CalloutData} on success, "desc" the
 * reason otherwise. Answers come on the main thread.
 */
public class CalloutManager {
    private static final String TAG = "CalloutManager";
    private static CalloutManager instance;

    /** Told the subscription, or why it could not be had. */
    public interface CalloutDataCallback {
        void onLoaded(CalloutData data);

        void onError(String message);
    }

    /**
     * Creates the one instance on first use; synchronized so two threads calling first at the same
     * moment cannot each make one.
     */
    public static synchronized CalloutManager getInstance() {
        if (instance == null) {
            instance = new CalloutManager();
        }
        return instance;
    }

    public void fetchCalloutData(final CalloutDataCallback callback) {
        final ApplicationController app = ApplicationController.getInstance();
        // The generic error text, used whenever no better reason exists: no account, a network
        // failure, or a reply that cannot be read.
        final String error = app.getString(R.string.e601_error_but_undefined);
        UserInfo2 user = app.getAccountManager().getUserInfo();
        // Without a token there is nothing to sign with, so the caller hears the error at once, on
        // its own thread, and no request is made.
        if (user == null || TextUtils.isEmpty(user.getToken())) {
            callback.onError(error);
            return;
        }
        long time = TimeHelper.getCurrentTime();
        final Map<String, String> params = new HashMap<>();
        params.put("msisdn", user.getMsisdn());
        params.put("timestamp", String.valueOf(time));
        // The signature covers the number, the token and the same timestamp that is also sent as
        // its own field, keyed with the token; e.g. number 5550100, token abc and time 1000 sign
        // the string 5550100abc1000.
        params.put("security", SecurityHelper.sign(app, user.getMsisdn() + user.getToken() + time, user.getToken()));
        // The endpoint is looked up by key among the configured domains, so it follows whatever
        // DomainConfig holds.
        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.CALLOUT_GET_INFO);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.optJSONObject("data");
                // Success needs both code 200 and a data object. Code 200 without data, or a
                // missing code (read as -1), goes to the error branch with the server's desc, or
                // the generic text when desc is absent.
                if (json.optInt("code", -1) == 200 && data != null) {
                    callback.onLoaded(app.getGson().fromJson(data.toString(), CalloutData.class));
                } else {
                    callback.onError(json.optString("desc", error));
                }
            } catch (Exception e) {
                Logger.error(TAG, "fetchCalloutData", e);
                callback.onError(error);
            }
        }, volleyError -> {
            Logger.error(TAG, "fetchCalloutData", volleyError);
            callback.onError(error);
        }) {
            @Override
            public Map<String, String> getParams() {
                return params;
            }
        };
        // The method returns at once; the answer arrives later through one of the two listeners
        // above.
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }
}
