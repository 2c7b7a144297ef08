/*
 * Links the OTP dialog back to the fragment: submit forwards the entered code with the stored
 * response's transaction id to confirmOtp, and close dismisses the fragment's shared dialog.
 */
package com.jalrolix.mocha.module.selfcare.fragment.loyalty;

import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCIShare;
import com.jalrolix.mocha.ui.dialog.OtpIshareDialog;

class ShareOtpListener implements OtpIshareDialog.OtpIshareListener {
    final RestSCIShare share;
    final SCIShareFragment fragment;

    ShareOtpListener(SCIShareFragment fragment, RestSCIShare share) {
        this.fragment = fragment;
        this.share = share;
    }

    @Override
    public void onSubmit(String otp) {
        fragment.confirmOtp(share.getData().getTransactionId(), otp);
    }

    @Override
    public void onClose() {
        fragment.dialog.dismissDialog();
    }
}
