/*
 * Receives the profile fetched by a resend. It stores the new URL in handler.lastUrl and sets
 * isBusy, so the next OTP submit uses that URL instead of the first profile's; an error only shows
 * its message.
 */
package com.jalrolix.mocha.helper;

import com.jalrolix.mocha.database.model.avno.AvnoProfile;

class PrefetchResultListener implements AvnoHelper.ProfileCallback {

    final CodeInputDialog codeDialog;

    PrefetchResultListener(CodeInputDialog codeDialog){
        this.codeDialog = codeDialog;
    }

    @Override
    public void onSuccess(AvnoProfile profile) {
        codeDialog.listener.callback.handler.lastUrl = profile.getUrl();
        codeDialog.listener.callback.handler.isBusy = true;
    }

    @Override
    public void onError(int code, String message) {
        codeDialog.listener.callback.handler.showMessageDialog(codeDialog.listener.callback.activity, message);
    }
}
