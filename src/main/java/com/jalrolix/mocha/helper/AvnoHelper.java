/*
 * Wraps the virtual-number services behind one private post method. Each public method puts its
 * values, in order, into a LinkedHashMap and hands post a success lambda plus the caller's
 * onError. post signs and queues the request, then routes the parsed reply to one of those two.
 * profileHandler and readList turn reply JSON into models with the application's Gson. One shared
 * instance holds the ApplicationController it was first built with.
 */
package com.jalrolix.mocha.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.avno.AvnoNumber;
import com.jalrolix.mocha.database.model.avno.AvnoProfile;
import com.jalrolix.mocha.database.model.avno.PackageAVNO;
import com.jalrolix.mocha.helper.action.SecurityHelper;
import com.jalrolix.mocha.restful.StringRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import c.g.b.menu.Logger;

/**
 * The virtual-number (AVNO) services: numbers on sale and their registration by a code sent by
 * SMS, the packages and their register/cancel confirmed by a code, and the ID-card photos.
 * Each request is a signed POST on the file domain (msisdn, the request's values, timestamp,
 * security = sign(msisdn + values + token + timestamp)); the reply is {"code":200, "desc":...}
 * with the data of the request, and any other code is an error with its "desc". Callbacks run on
 * the main thread.
 */
public class AvnoHelper {
    /**
     * Used for logging and as the tag the requests are queued under.
     */
    private static final String TAG = "AvnoHelper";
    private static AvnoHelper instance;
    private final ApplicationController app;

    private AvnoHelper(ApplicationController app) {
        this.app = app;
    }

    /**
     * Synchronized so concurrent first calls build only one instance. The app argument of later
     * calls is ignored.
     */
    public static synchronized AvnoHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new AvnoHelper(app);
        }
        return instance;
    }

    /** Asks for the code that confirms the package command cmdCode; the profile has its url. */
    public void getProfile(String cmdCode, ProfileCallback callback) {
        // Insertion order matters: post concatenates the values in map order into the signed
        // string. With cmd "X" the string is msisdn + "X" + token + timestamp.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cmd", cmdCode);
        post(AppConstants.BookUrlKeys.AVNO_PACKAGE_OTP, params, profileHandler(callback), callback::onError);
    }

    /** Confirms the package command with the code the user typed. */
    public void verifyOtp(String otp, String url, String cmdCode, ProfileCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cmd", cmdCode);
        params.put("otp", otp);
        // A null url becomes "", so an empty string is both signed and sent; StringBuilder would
        // otherwise append "null".
        params.put("url", url == null ? "" : url);
        post(AppConstants.BookUrlKeys.AVNO_PACKAGE_CONFIRM, params, profileHandler(callback), callback::onError);
    }

    /** Asks for the code that confirms registering the number; the profile has the request id. */
    public void requestOtp(String number, ProfileCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("number", number);
        post(AppConstants.BookUrlKeys.AVNO_REQUEST_OTP, params, profileHandler(callback), callback::onError);
    }

    /** Registers the number with the code; success gives the server's message. */
    public void registerNumber(Activity activity, AvnoNumber number, String otp, String requestId,
                               RegisterCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        // number must not be null.
        params.put("number", number.getNumber());
        params.put("otp", otp);
        params.put("requestId", requestId == null ? "" : requestId);
        post(AppConstants.BookUrlKeys.AVNO_REGISTER_NUMBER, params,
                json -> callback.onSuccess(json.optString("desc")), callback::onError);
    }

    /** One page (from 1) of the numbers on sale. */
    public void getNumberList(NumberListCallback callback, int page) {
        Map<String, String> params = new LinkedHashMap<>();
        // The page is sent as its decimal text, for example 2 as "2".
        params.put("page", String.valueOf(page));
        post(AppConstants.BookUrlKeys.AVNO_GET_NUMBERS, params,
                json -> callback.onSuccess(readList(json, new TypeToken<ArrayList<AvnoNumber>>() {
                })), callback::onError);
    }

    /** One page (from 1) of the numbers on sale that contain the key. */
    public void searchNumbers(String key, NumberListCallback callback, int page) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("key", key);
        params.put("page", String.valueOf(page));
        post(AppConstants.BookUrlKeys.AVNO_SEARCH_NUMBERS, params,
                json -> callback.onSuccess(readList(json, new TypeToken<ArrayList<AvnoNumber>>() {
                })), callback::onError);
    }

    /** The packages on sale. */
    public void getPackages(PackageListCallback callback) {
        // With no values, the signed string is just msisdn + token + timestamp.
        post(AppConstants.BookUrlKeys.AVNO_GET_PACKAGES, new LinkedHashMap<>(),
                json -> callback.onSuccess(readList(json, new TypeToken<ArrayList<PackageAVNO>>() {
                })), callback::onError);
    }

    /** Registers the package's free number for a friend. */
    public void registerFreeNumber(String packageId, String jidNumber, String rawNumber, RequestCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("packageId", packageId);
        params.put("friend", jidNumber);
        params.put("rawNumber", rawNumber == null ? "" : rawNumber);
        post(AppConstants.BookUrlKeys.AVNO_REGISTER_FREE_NUMBER, params,
                json -> callback.onSuccess(json.optString("desc")), callback::onError);
    }

    /** Registers the package for the contact. */
    public void registerPackage(Contact contact, String packageId, RequestCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("packageId", packageId);
        // contact must not be null; only its jid number is sent.
        params.put("friend", contact.getJidNumber());
        post(AppConstants.BookUrlKeys.AVNO_REGISTER_PACKAGE, params,
                json -> callback.onSuccess(json.optString("desc")), callback::onError);
    }

    /** Deletes the front (or back) photo of the ID card. */
    public void deleteIdCard(boolean front, PhotoUploadCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("side", front ? "front" : "back");
        // Success carries no data.
        post(AppConstants.BookUrlKeys.AVNO_DELETE_IC, params, json -> callback.onSuccess(), callback::onError);
    }

    /**
     * The whole reply object goes to Gson, so AvnoProfile takes whichever of its fields match
     * top-level keys. A Gson failure is thrown inside post's try and reaches onError with -1.
     */
    private ResponseHandler profileHandler(ProfileCallback callback) {
        return json -> {
            AvnoProfile profile = app.getGson().fromJson(json.toString(), AvnoProfile.class);
            callback.onSuccess(profile);
        };
    }

    /**
     * A missing or non-array "data", or a null Gson result, gives an empty list, so callers never
     * receive null.
     */
    private <T> ArrayList<T> readList(JSONObject json, TypeToken<ArrayList<T>> type) {
        JSONArray data = json.optJSONArray("data");
        ArrayList<T> list = data == null ? null : app.getGson().fromJson(data.toString(), type.getType());
        return list == null ? new ArrayList<>() : list;
    }

    private void post(AppConstants.BookUrlKeys key, Map<String, String> values,
                      ResponseHandler onOk, ErrorHandler onError) {
        UserInfo2 user = app.getAccountManager().getUserInfo();
        // Without a user or token the call fails at once with -1 and nothing is sent.
        if (user == null || TextUtils.isEmpty(user.getToken())) {
            onError.onError(-1, app.getString(R.string.e601_error_but_undefined));
            return;
        }
        // The same timestamp is signed and sent, so both sides build the same string.
        long time = TimeHelper.getCurrentTime();
        // Signed string: msisdn, the values in map order, token, time. For example M, "2", T, 1000
        // gives "M2T1000".
        StringBuilder data = new StringBuilder(user.getMsisdn());
        for (String value : values.values()) data.append(value);
        data.append(user.getToken()).append(time);
        // Sent order: msisdn, the values, timestamp, security. The token is only signed, never
        // sent as a parameter.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("msisdn", user.getMsisdn());
        params.putAll(values);
        params.put("timestamp", String.valueOf(time));
        params.put("security", SecurityHelper.sign(app, data.toString(), user.getToken()));
        String url = DomainConfig.getInstance(app).getFileUrl(key);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // A reply without a code reads as -1 and goes to onError.
                int code = json.optInt("code", -1);
                if (code == 200) {
                    onOk.onResponse(json);
                } else {
                    // The server's own code is passed on, with its desc or the generic text.
                    onError.onError(code, json.optString("desc", app.getString(R.string.e601_error_but_undefined)));
                }
            } catch (Exception e) {
                Logger.error(TAG, "Exception", e);
                // Non-JSON replies land here, and so does any exception thrown by onOk, including
                // one from a caller's onSuccess. That caller then also gets onError.
                onError.onError(-1, app.getString(R.string.e601_error_but_undefined));
            }
        }, error -> {
            Logger.error(TAG, "VolleyError", error);
            // Network and HTTP failures all report -1 with the generic text; no server desc is
            // read.
            onError.onError(-1, app.getString(R.string.e601_error_but_undefined));
        }) {
            @Override
            public Map<String, String> getParams() {
                // The same map built above is returned on every call.
                return params;
            }
        };
        VolleyRequestManager.getInstance(app).addToRequestQueue(request, TAG, false);
    }

    private interface ResponseHandler {
        /**
         * May throw, so conversion failures in handlers reach post's catch.
         */
        void onResponse(JSONObject json) throws Exception;
    }

    private interface ErrorHandler {
        /**
         * Matches each callback's onError, so the callbacks are passed as method references.
         */
        void onError(int code, String message);
    }

    /**
     * code is -1 for local, network and parse failures, otherwise the server's code.
     */
    public interface ProfileCallback {
        void onSuccess(AvnoProfile profile);

        void onError(int code, String message);
    }

    public interface RegisterCallback {
        void onSuccess(String message);

        void onError(int code, String message);
    }

    public interface RequestCallback {
        void onSuccess(String message);

        void onError(int code, String message);
    }

    public interface NumberListCallback {
        void onSuccess(ArrayList<AvnoNumber> numbers);

        void onError(int code, String message);
    }

    public interface PackageListCallback {
        void onSuccess(ArrayList<PackageAVNO> packages);

        void onError(int code, String message);
    }

    public interface PhotoUploadCallback {
        void onSuccess();

        void onError(int code, String message);
    }
}
