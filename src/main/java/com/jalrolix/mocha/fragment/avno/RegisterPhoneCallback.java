/*
 * Result of the first OTP request for a tapped number, carrying that number forward for
 * registration. Success opens a non-cancelable AvnoConfirmDialog built from the returned profile
 * and stores it as fragment.registerDialog, where the resend and result handlers look for it. An
 * error shows the message and dismisses any earlier registerDialog.
 */
package com.jalrolix.mocha.fragment.avno;

import com.jalrolix.mocha.database.model.avno.AvnoNumber;
import com.jalrolix.mocha.database.model.avno.AvnoProfile;
import com.jalrolix.mocha.helper.AvnoHelper;

class RegisterPhoneCallback implements AvnoHelper.ProfileCallback {
    final NumberClickListener listener;
    final AvnoNumber avno;

    RegisterPhoneCallback(NumberClickListener listener, AvnoNumber avno) {
        this.listener = listener;
        this.avno = avno;
    }

    @Override
    public void onSuccess(AvnoProfile profile) {
        listener.fragment.registerDialog = new AvnoConfirmDialog(this, listener.fragment.activity, profile);
        listener.fragment.registerDialog.setCanceledOnTouchOutside(false);
        listener.fragment.registerDialog.setCancelable(false);
        listener.fragment.registerDialog.show();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        listener.fragment.showError(errorMessage);
        if (listener.fragment.registerDialog != null) {
            listener.fragment.registerDialog.dismiss();
        }
    }
}
