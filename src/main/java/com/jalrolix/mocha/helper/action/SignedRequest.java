package com.jalrolix.mocha.helper.action;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.restful.StringRequest;

import org.json.JSONObject;

import c.g.b.menu.Logger;

/**
 * The account's signed POST to a path of the URL map, as the app's own services take it: msisdn,
 * the request's fields, clientType, revision, timestamp and security = sign(msisdn + data + token
 * + timestamp, token). The reply is JSON, encrypted with the token; "code" 200 is success and
 * "desc" the server's message. The result comes on the main thread (Volley).
 */
public final class SignedRequest {
    private static final String TAG = SignedRequest.class.getSimpleName();

    public interface ResultListener {
        /** {@code code} is the reply's code, -1 when it failed; {@code json} null when unread. */
        void onResult(int code, JSONObject json);
    }

    private SignedRequest() {
    }

    /** {@code fields} are name, value pairs; {@code data} is their signed part. */
    public static void post(ApplicationController app, BookUrlKeys key, String data,
                            final ResultListener listener, String... fields) {
        UserInfo2 account = app.getAccountManager().getCurrentAccount();
        if (account == null) {
            listener.onResult(-1, null);
            return;
        }
        final String token = account.getToken();
        StringRequest request = new StringRequest(Request.Method.POST,
                DomainConfig.getInstance(app).getFileUrl(key), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json = null;
                int code = -1;
                try {
                    String decrypted = SecurityHelper.decrypt(response, token);
                    json = new JSONObject(TextUtils.isEmpty(decrypted) ? response : decrypted);
                    code = json.optInt("code", -1);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception", e);
                }
                listener.onResult(code, json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "VolleyError", error);
                listener.onResult(-1, null);
            }
        });
        String msisdn = account.getMsisdn();
        String timestamp = String.valueOf(TimeHelper.getCurrentTime());
        request.setParams("msisdn", msisdn);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            request.setParams(fields[i], fields[i + 1]);
        }
        request.setParams("clientType", "Android");
        request.setParams("revision", AppConstants.REVISION);
        request.setParams("timestamp", timestamp);
        request.setParams("security", SecurityHelper.sign(app, msisdn + (data == null ? "" : data) + token + timestamp, token));
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }
}
