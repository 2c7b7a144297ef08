/*
 * OTP dialog for the verification flow; it reaches the activity, controller, user id and
 * DeepLinkHandler through listener.callback. Submitting sends the code and a URL to
 * AvnoHelper.verifyOtp, and ConfirmResultListener handles the reply. A resend restarts the
 * countdown and fetches a fresh profile, whose URL PrefetchResultListener stores on the handler.
 */
package com.jalrolix.mocha.helper;

import android.content.Context;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.avno.AvnoProfile;
import com.jalrolix.mocha.ui.dialog.OtpDialog;

class CodeInputDialog extends OtpDialog {


    final VerifyRequestListener listener;
    final AvnoProfile profile;

    CodeInputDialog(VerifyRequestListener listener, Context context, AvnoProfile profile) {
        super(context);
        this.listener = listener;
        this.profile = profile;

    }

    @Override
    public void onOtpSubmit(String otp) {
        listener.callback.activity.showLoadingWithRes("", R.string.loading);
        AvnoHelper.ProfileCallback confirmListener = (new ConfirmResultListener(this));
        // Keep the url fetched by a resend, otherwise take the one from the first profile
        if (!listener.callback.handler.isBusy) {
            listener.callback.handler.lastUrl = profile.getUrl();
        }
        AvnoHelper.getInstance(listener.callback.controller)
                .verifyOtp(otp, listener.callback.handler.lastUrl, listener.callback.userId, confirmListener);
        // Cleared right after the request is sent, so the next submit returns to the first
        // profile's URL unless another resend succeeds in between.
        listener.callback.handler.isBusy = false;
    }

    @Override
    public void onCancel() {
        dismiss();
    }

    @Override
    public void onResend() {
        OtpDialog dlg = listener.callback.handler.dialog;
        if (dlg != null) {
            // Restarts the countdown at 180 seconds (3 * 60) on the dialog stored in the handler,
            // and only when one is stored.
            dlg.setRemainingSeconds(3 * 60);
            listener.callback.handler.dialog.startCountdown();
        }
        AvnoHelper.ProfileCallback verifyListener = (new PrefetchResultListener(this));
        AvnoHelper.getInstance(listener.callback.controller).getProfile(String.valueOf(listener.callback.userId), verifyListener);
    }
}
