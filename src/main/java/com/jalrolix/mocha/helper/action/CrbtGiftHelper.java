/*
 * Sends a ring-back-tone gift request and reports the server's answer. The one shared instance
 * keeps the application it was first built with. sendGift turns a null friend number, song id or
 * CRBT code into "" and passes them both joined into one string and as named parameters to
 * SignedRequest.post. Its listener maps code 200 to onResponse and any other code to onError.
 */
package com.jalrolix.mocha.helper.action;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;
import com.natcom.superapp.R;

import org.json.JSONObject;

/**
 * Gives a friend a song as their ring-back tone (CRBT); the price is charged to the user, and the
 * server answers with the message to show.
 */
public class CrbtGiftHelper {
    private static CrbtGiftHelper instance;
    private final ApplicationController app;

    public interface GiftCallback {
        void onError(String errorMsg);

        void onResponse(String result);
    }

    private CrbtGiftHelper(ApplicationController app) {
        this.app = app;
    }

    /**
     * Only the first call's app is kept; later arguments are ignored.
     */
    public static synchronized CrbtGiftHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new CrbtGiftHelper(app);
        }
        return instance;
    }

    public void sendGift(ThreadModel thread, String friendNumber, MediaModel media, final GiftCallback callback) {
        String friend = friendNumber == null ? "" : friendNumber;
        String songId = media.getId() == null ? "" : media.getId();
        String crbtCode = media.getCrbtCode() == null ? "" : media.getCrbtCode();
        // The joined string follows parameter order: friend "0123", song "42", code "777" give
        // "012342777".
        SignedRequest.post(app, BookUrlKeys.CRBT_SEND_GIFT, friend + songId + crbtCode,
                new SignedRequest.ResultListener() {
                    @Override
                    public void onResult(int code, JSONObject json) {
                        // A null reply leaves desc null, so a 200 code passes null on, while an
                        // error with no desc falls back to the generic message.
                        String desc = json == null ? null : json.optString("desc");
                        if (code == 200) {
                            callback.onResponse(desc);
                        } else {
                            callback.onError(TextUtils.isEmpty(desc)
                                    ? app.getString(R.string.e601_error_but_undefined) : desc);
                        }
                    }
                }, "friend", friend, "songId", songId, "crbtCode", crbtCode);
    }
}
