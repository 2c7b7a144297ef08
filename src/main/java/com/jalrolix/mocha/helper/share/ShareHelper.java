/*
 * Sharing takes two asynchronous steps. A signed POST to the gift share key answers JSON whose
 * "data" should hold an image link, and Glide then loads that link as a bitmap. The singleton
 * keeps a single listener field and reads it in each callback, so a screen that sets it to null
 * stops hearing results still in flight.
 */
package com.jalrolix.mocha.helper.share;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.AppConstants.BookUrlKeys;
import com.jalrolix.mocha.helper.action.SignedRequest;
import com.natcom.superapp.R;

import org.json.JSONObject;

/**
 * The gift campaign's share: asks the server for the user's gift picture ("data" is its link),
 * loads it, and hands the bitmap to the listener to share; a failure gives the server's message.
 */
public class ShareHelper {
    private static ShareHelper instance;
    private final ApplicationController app;
    private ShareListener listener;

    public interface ShareListener {
        void onShareError(int code, String message);

        /** The server refused the share (its code and "desc"). */
        void onConfirmError(int code, String message);

        void onShare(Bitmap bitmap);
    }

    private ShareHelper(ApplicationController app) {
        this.app = app;
    }

    /**
     * The app passed on the first call is kept; app arguments on later calls are ignored.
     */
    public static synchronized ShareHelper getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new ShareHelper(app);
        }
        return instance;
    }

    /** The screen that hears the result (null when it goes away). */
    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public void share() {
        SignedRequest.post(app, BookUrlKeys.GIFT_SHARE_IMAGE, "", new SignedRequest.ResultListener() {
            @Override
            public void onResult(int code, JSONObject json) {
                // optString with a null fallback gives null when "data" is absent, so a missing or
                // empty link counts as a failure even with code 200.
                String link = json == null ? null : json.optString("data", null);
                if (code != 200 || TextUtils.isEmpty(link)) {
                    // optString("desc") gives "" when the key is absent, and the isEmpty check
                    // below swaps that for the generic error text.
                    String desc = json == null ? null : json.optString("desc");
                    String message = TextUtils.isEmpty(desc) ? app.getString(R.string.e601_error_but_undefined) : desc;
                    // Only a parsed answer with a non-200 code reaches onConfirmError; a null
                    // body, or code 200 without a link, goes through fail to onShareError. For
                    // example, code 200 with {"desc":"x"} gives onShareError(200, "x").
                    if (json != null && code != 200 && listener != null) listener.onConfirmError(code, message);
                    else fail(code, message);
                    return;
                }
                Glide.with(app).asBitmap().load(link).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (listener != null) listener.onShare(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed image load reports code -1 with the generic error text.
                        fail(-1, app.getString(R.string.e601_error_but_undefined));
                    }
                });
            }
        });
    }

    private void fail(int code, String message) {
        if (listener != null) listener.onShareError(code, message);
    }
}
