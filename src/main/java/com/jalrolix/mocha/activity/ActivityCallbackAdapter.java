package com.jalrolix.mocha.activity;

import app.listener.OnCancelListener;

import com.jalrolix.mocha.helper.AvnoHelper;

/**
 * Turns a request result into UI feedback on the activity and an optional cancel notification.
 */
class ActivityCallbackAdapter implements AvnoHelper.RequestCallback {

    final BaseSlidingFragmentActivity activity;

    final OnCancelListener callback;

    ActivityCallbackAdapter(BaseSlidingFragmentActivity activity, OnCancelListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onError(int errorCode, String message) {
        // On error the loading dialog is dismissed and a toast is shown; activity.loginDialog stays
        // open.
        activity.dismissLoadingDialog();
        activity.showToast(message);

        if (callback != null) {
            callback.onCancelWithReason(message);
        }
    }

    @Override
    public void onSuccess(String message) {

        activity.dismissLoadingDialog();
        // activity.loginDialog must be non-null when a success arrives.
        activity.loginDialog.dismiss();

        activity.showToast(message);

        if (callback != null) {
            callback.onCancel();
        }

    }

}
