/*
 * Sends profile and SMS-out changes through SignedRequest.post and turns each reply code into a
 * call on its own callback interface. The two profile calls read the reply's "data" object into
 * the caller's UserInfo2 through readProfile, then hand that same object to the account manager,
 * so the caller's object and the stored account change together. The SMS-out calls only report
 * success or the failing code. One shared instance is made on the first getInstance call.
 */
package com.jalrolix.mocha.helper.action;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;

import org.json.JSONObject;

/**
 * The account's profile on the server: sends the edited profile and the SMS-out options, and
 * fetches the server copy (SignedRequest). Each change is stored in the account
 * (AccountManager2) only after the server accepts it. Callbacks run on the main thread.
 */
public class ProfileUpdater {
    /**
     * Created once; later getInstance calls return it and ignore their argument.
     */
    private static ProfileUpdater instance;
    private final ApplicationController app;

    public interface ProfileUpdateCallback {
        void onSuccess(UserInfo2 userInfo);

        void onError(int code);
    }

    public interface ReceiveSmsUpdateListener {
        void onSuccess();

        void onError(int errorCode);
    }

    public interface AutoSmsUpdateListener {
        void onSuccess();

        void onError(int errorCode);
    }

    private ProfileUpdater(ApplicationController app) {
        this.app = app;
    }

    /**
     * Synchronized, so callers on different threads get the same single instance.
     */
    public static synchronized ProfileUpdater getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ProfileUpdater(app);
        }
        return instance;
    }

    /** Sends the edited name, status, gender and birthday; on success the account keeps them. */
    public void updateUserInfo(final UserInfo2 userInfo, final ProfileUpdateCallback callback) {
        // A null profile fails at once with -1, the same code SignedRequest gives when there is no
        // account or the network call fails, and nothing is sent.
        if (userInfo == null) {
            callback.onError(-1);
            return;
        }
        // A null name or status goes as an empty string, so the field is still sent and the signed
        // text never contains "null".
        String name = userInfo.getName() == null ? "" : userInfo.getName();
        String status = userInfo.getStatus() == null ? "" : userInfo.getStatus();
        String gender = String.valueOf(userInfo.getGender());
        String birthday = String.valueOf(userInfo.getBirthdayTime());
        // The concatenated values are the data part that SignedRequest signs, in the same order as
        // the fields after the listener; with empty name and status, gender 1 and birthday 0 the
        // data is "10".
        SignedRequest.post(app, BookUrlKeys.UPDATE_USER_INFO, name + status + gender + birthday, new SignedRequest.ResultListener() {
            @Override
            public void onResult(int code, JSONObject json) {
                // Any code other than 200 reports the error; SignedRequest only yields 200 from a
                // parsed reply, so json is not null below.
                if (code != 200) {
                    callback.onError(code);
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                // A 200 without a data object still stores the values as they were sent.
                if (data != null) readProfile(data, userInfo);
                app.getAccountManager().updateUserInfo(userInfo);
                callback.onSuccess(userInfo);
            }
        }, "name", name, "status", status, "gender", gender, "birthday", birthday);
    }

    /** Fetches the server copy of the profile into {@code userInfo} and stores it in the account. */
    public void requestUserInfo(final UserInfo2 userInfo, final ProfileUpdateCallback callback) {
        if (userInfo == null) {
            callback.onError(-1);
            return;
        }
        SignedRequest.post(app, BookUrlKeys.GET_USER_INFO, "", new SignedRequest.ResultListener() {
            @Override
            public void onResult(int code, JSONObject json) {
                // json is null when the reply could not be read, so it is checked before use.
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (code != 200 || data == null) {
                    callback.onError(code);
                    return;
                }
                readProfile(data, userInfo);
                app.getAccountManager().updateUserInfo(userInfo);
                callback.onSuccess(userInfo);
            }
        });
    }

    /** Tells the server whether the user receives SMS-out messages. */
    public void requestReceiveSmsOut(boolean enabled, final ReceiveSmsUpdateListener listener) {
        requestSmsOutSetting("receive_smsout", enabled, new SignedRequest.ResultListener() {
            @Override
            public void onResult(int code, JSONObject json) {
                if (code == 200) listener.onSuccess();
                else listener.onError(code);
            }
        });
    }

    /** Tells the server whether messages to offline users go out as SMS automatically. */
    public void requestAutoSmsOut(boolean enabled, final AutoSmsUpdateListener listener) {
        requestSmsOutSetting("auto_smsout", enabled, new SignedRequest.ResultListener() {
            @Override
            public void onResult(int code, JSONObject json) {
                if (code == 200) listener.onSuccess();
                else listener.onError(code);
            }
        });
    }

    private void requestSmsOutSetting(String key, boolean enabled, SignedRequest.ResultListener listener) {
        // The signed data is the key followed by the flag, e.g. "auto_smsout0" when auto SMS-out
        // is turned off.
        String value = enabled ? "1" : "0";
        SignedRequest.post(app, BookUrlKeys.UPDATE_SMS_OUT_SETTING, key + value, listener, "key", key, "value", value);
    }

    /** The profile fields of a server reply; absent fields keep their value. */
    private static void readProfile(JSONObject data, UserInfo2 userInfo) {
        // Each field is copied only when its key is present, so a partial reply leaves the other
        // values unchanged.
        if (data.has("name")) userInfo.setName(data.optString("name"));
        if (data.has("status")) userInfo.setStatus(data.optString("status"));
        // A non-numeric gender keeps the current value, because optInt falls back to it.
        if (data.has("gender")) userInfo.setGender(data.optInt("gender", userInfo.getGender()));
        if (data.has("birthday")) userInfo.setBirthdayTimestamp(data.optString("birthday"));
        if (data.has("avatar_url")) userInfo.setAvatarUrl(data.optString("avatar_url"));
        if (data.has("avatar_version")) userInfo.setAvatarVersion(data.optString("avatar_version"));
        if (data.has("identity_number")) userInfo.setIdentityNumber(data.optString("identity_number"));
        if (data.has("identity_date")) userInfo.setIdentityDate(data.optString("identity_date"));
        if (data.has("id_card_front")) userInfo.setIdCardFront(data.optString("id_card_front"));
        if (data.has("id_card_back")) userInfo.setIdCardBack(data.optString("id_card_back"));
    }
}
