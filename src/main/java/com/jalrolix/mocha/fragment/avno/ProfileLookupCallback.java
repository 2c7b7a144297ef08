/*
 * Result of an OTP resend. On success it stores the returned request id in the fragment and sets
 * numberLoaded, so the next submit in AvnoConfirmDialog uses that id. On error it shows the
 * message in a dialog.
 */
package com.jalrolix.mocha.fragment.avno;

import com.jalrolix.mocha.database.model.avno.AvnoProfile;
import com.jalrolix.mocha.helper.AvnoHelper;

class ProfileLookupCallback implements AvnoHelper.ProfileCallback {
    final AvnoConfirmDialog dialog;

    ProfileLookupCallback(AvnoConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(AvnoProfile profile) {
        dialog.phoneCallback.listener.fragment.selectedNumber = profile.getRequestId();
        dialog.phoneCallback.listener.fragment.numberLoaded = true;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        dialog.phoneCallback.listener.fragment.showError(errorMessage);
    }
}
