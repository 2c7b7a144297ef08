/*
 * Fetches the current user's Keeng profile from the server and keeps it, along with the user id,
 * for signing listen-together log requests. fetchUserInfo sends a signed GET, decrypts the reply
 * with the account token, and on code 200 parses the data field with Gson. It then caches the user
 * and update time and persists the id in shared preferences. logListenTogether uses the stored id
 * directly, or fetches the profile first when the id is empty, then sends the signed log request.
 * Callers learn the outcome through UserInfoCallback.
 */
package app.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.restful.ResfulString;
import com.jalrolix.mocha.restful.StringRequest;

import c.g.b.menu.Logger;

import org.json.JSONObject;

public class KeengUserBusiness {
    private static final String TAG = "KeengUserBusiness";

    private ApplicationController app;
    private AccountManager2 account;
    private UserInfo currentUser;
    /**
     * Set only when a code-200 reply is parsed; 0 until then.
     */
    private long lastUpdateTime;
    private String userId;
    private SharedPreferences prefs;

    public KeengUserBusiness(ApplicationController app) {
        this.app = app;
        account = app.getAccountManager();
        AppSettings.getInstance(app);
        prefs = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        // An empty id here makes logListenTogether fetch the profile before logging.
        userId = prefs.getString("PREF_KEENG_USER_ID", "");
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void fetchUserInfo(final UserInfoCallback callback, final boolean changeAcc) {
        long timestamp = System.currentTimeMillis();
        String msisdnEncrypt = SecurityHelper.encode(account.getMsisdn());
        String msisdn = account.getMsisdn();
        String token = account.getToken();
        // The signature covers msisdn, token and timestamp concatenated in that order and is keyed
        // with the token. The server must rebuild the same string from the encoded msisdn and
        // timestamp sent in the URL.
        String security = SecurityHelper.encode(SecurityHelper.sign(app, msisdn + token + timestamp, account.getToken()));

        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.GET_PROFILE_V2);
        // The configured URL template takes, in order, the encoded msisdn, the timestamp and the
        // encoded signature.
        url = String.format(url, msisdnEncrypt, timestamp, security);

        Logger.info(TAG, "getUserInfo url:" + url);
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(TAG, "doRequestGetKeengProfile response" + response);
                        // Decryption uses the token held by the account manager when the reply
                        // arrives, not the one captured when the request was built.
                        String responseDe = SecurityHelper.decrypt(response, app.getAccountManager().getToken());
                        if (!TextUtils.isEmpty(responseDe)) {
                            Logger.debug(TAG, "doRequestGetKeengProfile onResponse: decrypt: " + responseDe);
                            try {
                                JSONObject object = new JSONObject(responseDe);
                                int code = object.optInt("code", -1);
                                if (code == 200) {
                                    String data = object.getString("data");
                                    Gson gson = new Gson();
                                    UserInfo info = gson.fromJson(data, UserInfo.class);
                                    // currentUser and lastUpdateTime are set even when Gson yields
                                    // null for the data field; only a non-null result updates and
                                    // persists the id.
                                    currentUser = info;
                                    lastUpdateTime = TimeHelper.getCurrentTime();
                                    Logger.debug(TAG, "userInfo = " + info);
                                    if (info != null) {
                                        userId = info.getId();
                                        prefs.edit()
                                                .putString("PREF_KEENG_USER_ID", userId)
                                                .apply();
                                        if (callback != null) {
                                            callback.onUserInfo(info);
                                        }
                                        return;
                                    }
                                    if (callback != null) {
                                        // Every path other than a non-null parsed user calls
                                        // onResult with the changeAcc flag the caller passed in.
                                        // That covers a null user, non-200 codes, an empty
                                        // decrypt, a missing data key, malformed JSON and network
                                        // errors. So the argument is that flag, not a success
                                        // result.
                                        callback.onResult(changeAcc);
                                    }
                                    return;
                                } else {
                                    if (callback != null) {
                                        callback.onResult(changeAcc);
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, "Exception", e);
                                if (callback != null) {
                                    callback.onResult(changeAcc);
                                }
                                return;
                            }
                        }
                        if (callback != null) {
                            callback.onResult(changeAcc);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error(TAG, "VolleyError", error);
                        if (callback != null) {
                            callback.onResult(changeAcc);
                        }
                    }
                }
        );
        VolleyRequestManager.getInstance(app).addToRequestQueue(req, TAG, false);
    }

    public void logListenTogether(final MediaModel media) {
        // Null or invalid media is ignored.
        if (media != null && media.isValid()) {
            if (!TextUtils.isEmpty(userId)) {
                sendLogListenTogether(media.getType(), media.getId());
            } else {
                // If the fetch fails, onResult is empty, so this log entry is dropped without a
                // retry.
                fetchUserInfo(new UserInfoCallback() {
                    @Override
                    public void onUserInfo(UserInfo info) {
                        // By this point fetchUserInfo has stored the fetched id in userId, which
                        // sendLogListenTogether reads.
                        sendLogListenTogether(media.getType(), media.getId());
                    }

                    @Override
                    public void onResult(boolean isSuccess) {
                    }
                }, false);
            }
        }
    }

    private void sendLogListenTogether(int type, String id) {
        String path = DomainConfig.getInstance(app).getFileUrl(AppConstants.BookUrlKeys.LOG_LISTEN_TOGETHER);
        String timestamp = String.valueOf(System.currentTimeMillis());
        ResfulString resfulString = new ResfulString(path);
        resfulString.addParam("actionType", "1");
        resfulString.addParam("itemType", String.valueOf(type));
        resfulString.addParam("itemId", id);
        resfulString.addParam("channel", "keeng");
        resfulString.addParam("userId", userId);
        resfulString.addParam("password", "YOUR_PASSWORD");
        resfulString.addParam("msisdn", account.getMsisdn());
        resfulString.addParam("timestamp", timestamp);
        // The signed string joins the values in parameter order, with the token inserted before
        // the timestamp; for type 2 and id abc it begins "12abckeeng". The token is signed but not
        // sent as a parameter.
        String param = "1" + type + id + "keeng" + userId + "YOUR_PASSWORD" + account.getMsisdn() + account.getToken() + timestamp;
        resfulString.addParam("security", SecurityHelper.sign(app, param, account.getToken()));
        Logger.info(TAG, "handleLogListenTogether request------------------->");
        StringRequest logListenTogetherRequest = new StringRequest(Request.Method.GET, resfulString.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is only logged; neither success nor failure is reported to the caller.
                Logger.info(TAG, "handleLogListenTogether response -------------------> " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "VolleyError: " + error);
            }
        });
        Logger.debug(TAG, "url: " + path);
        VolleyRequestManager.getInstance(app).addToRequestQueue(logListenTogetherRequest, TAG, false);
    }

    public UserInfo getUserInfo() {
        return currentUser;
    }

    public interface UserInfoCallback {
        /**
         * Called only when a code-200 reply parses to a non-null user.
         */
        void onUserInfo(UserInfo info);

        /**
         * Receives the changeAcc flag given to fetchUserInfo on every other outcome.
         */
        void onResult(boolean isSuccess);
    }
}
