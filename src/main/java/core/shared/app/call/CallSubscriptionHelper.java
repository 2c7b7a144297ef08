/*
 * The single shared instance builds a POST form with the user's number, the chosen friend, name,
 * source, a timestamp and a signature. It queues the form through the app's Volley manager and
 * maps the JSON reply or the network error onto one callback.
 */
package core.shared.app.call;

import android.text.TextUtils;

import com.android.volley.Request;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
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
 * Tells the server which friend gets the account's free call-out minutes: a signed request,
 * {"code":200,"desc":text} on success. Answers come on the main thread.
 */
public class CallSubscriptionHelper {
    private static final String TAG = "CallSubscriptionHelper";
    private static CallSubscriptionHelper instance;

    /** Told the server's answer to a friend's choice. */
    public interface ChooseFriendCallback {
        void onSuccess(String message);

        void onError(int code, String message);
    }

    public static synchronized CallSubscriptionHelper getInstance() {
        if (instance == null) {
            instance = new CallSubscriptionHelper();
        }
        return instance;
    }

    public void chooseFriend(String jidNumber, String name, String source, final ChooseFriendCallback callback) {
        ApplicationController app = ApplicationController.getInstance();
        // One generic error text serves every failure that has no server message.
        final String error = app.getString(R.string.e601_error_but_undefined);
        UserInfo2 user = app.getAccountManager().getUserInfo();
        // Without a signed-in user token or a friend number, nothing is sent and the callback
        // fires at once, on the caller's thread, with code -1.
        if (user == null || TextUtils.isEmpty(user.getToken()) || TextUtils.isEmpty(jidNumber)) {
            callback.onError(-1, error);
            return;
        }
        long time = TimeHelper.getCurrentTime();
        final Map<String, String> params = new HashMap<>();
        params.put("msisdn", user.getMsisdn());
        params.put("friend", jidNumber);
        // Name and source default to empty text, so the form carries no null values.
        params.put("name", name == null ? "" : name);
        params.put("source", source == null ? "" : source);
        params.put("timestamp", String.valueOf(time));
        // The signature covers the user number, friend number, token and the same timestamp sent
        // in the form, keyed by the token; for example, msisdn 5091, friend 5092, token t and time
        // 1000 sign the text "50915092t1000".
        params.put("security", SecurityHelper.sign(app, user.getMsisdn() + jidNumber + user.getToken() + time,
                user.getToken()));
        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.CALLOUT_CHOOSE_FRIEND);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // A missing or non-numeric code reads as -1 and counts as an error; only 200
                // succeeds, passing desc or empty text.
                int code = json.optInt("code", -1);
                if (code == 200) {
                    callback.onSuccess(json.optString("desc", ""));
                } else {
                    // For other codes the server's desc is passed on, or the generic text when
                    // desc is absent.
                    callback.onError(code, json.optString("desc", error));
                }
            } catch (Exception e) {
                // Response text that is not valid JSON ends here and is reported as -1 with the
                // generic text.
                Logger.error(TAG, "chooseFriend", e);
                callback.onError(-1, error);
            }
        }, volleyError -> {
            // Network and HTTP errors are logged and reported as -1, so their status is not passed
            // on.
            Logger.error(TAG, "chooseFriend", volleyError);
            callback.onError(-1, error);
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley reads the form from this override when it encodes the POST body.
                return params;
            }
        };
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }
}
