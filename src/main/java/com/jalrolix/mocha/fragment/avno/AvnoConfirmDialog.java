/*
 * Runs the OTP step of registering a chosen number. It extends OtpDialog and reaches the list
 * fragment's state through phoneCallback.listener.fragment. A submit sends the OTP and
 * fragment.selectedNumber to AvnoHelper.registerNumber, and RegisterResultCallback handles the
 * outcome. A resend restarts the countdown and requests a new OTP, and ProfileLookupCallback
 * writes the lookup result back into the fragment.
 */
package com.jalrolix.mocha.fragment.avno;

import android.content.Context;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.avno.AvnoProfile;
import com.jalrolix.mocha.helper.AvnoHelper;
import com.jalrolix.mocha.ui.dialog.OtpDialog;

class AvnoConfirmDialog extends OtpDialog {
    final RegisterPhoneCallback phoneCallback;
    final AvnoProfile profile;

    AvnoConfirmDialog(RegisterPhoneCallback listener, Context context, AvnoProfile profile) {
        super(context);
        this.phoneCallback = listener;
        this.profile = profile;
    }

    @Override
    public void onOtpSubmit(String otp) {
        phoneCallback.listener.fragment.activity.showLoadingWithRes("", R.string.loading);
        // numberLoaded is true only after a resend lookup has stored a fresh request id. Otherwise
        // the id comes from the profile this dialog was opened with.
        if (!phoneCallback.listener.fragment.numberLoaded) {
            phoneCallback.listener.fragment.selectedNumber = profile.getRequestId();
        }
        AvnoHelper.getInstance(phoneCallback.listener.fragment.app).registerNumber(
                phoneCallback.listener.fragment.activity,
                phoneCallback.avno,
                otp,
                phoneCallback.listener.fragment.selectedNumber,
                new RegisterResultCallback(this)
        );
        // This is cleared after every submit, so a later retry without a resend falls back to this
        // dialog's own profile.
        phoneCallback.listener.fragment.numberLoaded = false;
    }

    @Override
    public void onCancel() {
        dismiss();
    }

    @Override
    public void onResend() {
        if (phoneCallback.listener.fragment.registerDialog != null) {
            // 180 seconds gives a three-minute window before the next resend.
            phoneCallback.listener.fragment.registerDialog.setRemainingSeconds(180);
            phoneCallback.listener.fragment.registerDialog.startCountdown();
        }
        AvnoHelper.getInstance(phoneCallback.listener.fragment.app)
                .requestOtp(phoneCallback.avno.getNumber(), new ProfileLookupCallback(this));
    }
}
