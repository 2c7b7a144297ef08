/*
 * Handles the HTTP reply that carries an intro popup. A reply is accepted only when its JSON
 * "code" is 200 and its non-empty "popup" field parses with Gson into an IntroPopup. Every
 * rejection goes through onFailure, which clears the loading dialog and shows a generic error
 * toast. On success the activity is locked to sensor portrait while the PopupIntro is shown.
 */
package com.jalrolix.mocha.helper;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.popup.IntroPopup;
import com.jalrolix.mocha.ui.popup.PopupIntro;

import app.game.http.HttpCallback;

import org.json.JSONObject;

class IntroPopupCallback extends HttpCallback {


    final BaseSlidingFragmentActivity activity;

    IntroPopupCallback(DeepLinkHandler deepLinkHandler, BaseSlidingFragmentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onFailure(String errorInfo) {
        super.onFailure(errorInfo);
        activity.dismissLoadingDialog();
        activity.showToastRes(R.string.e601_error_but_undefined);
    }

    @Override
    public void onSuccess(String result) throws Exception {
        activity.dismissLoadingDialog();
        final JSONObject res = new JSONObject(result);
        if (res.optInt("code")!= 200) {
            onFailure("");
            return;
        }
        String strJson = res.optString("popup");
        if (TextUtils.isEmpty(strJson)) {
            onFailure("");
            return;
        }
        Gson gson = new Gson();
        final IntroPopup introPopup = gson.fromJson(strJson, IntroPopup.class);
        if (introPopup == null) {
            onFailure("");
            return;
        }
        // The orientation in effect before the lock is captured first and handed, with this
        // callback, to the DismissListener.
        final int pre = activity.getRequestedOrientation();
        final PopupIntro popupIntro = new PopupIntro(activity, introPopup);
        popupIntro.setOnDismissListener(new DismissListener(this,pre));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        popupIntro.show();
    }
}
