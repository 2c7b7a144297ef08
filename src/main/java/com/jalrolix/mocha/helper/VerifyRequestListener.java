/*
 * Handles the first profile fetch of the verification flow. On success it stores a non-cancelable
 * CodeInputDialog for that profile in handler.dialog, where the resend and confirm listeners find
 * it; on error it shows the message instead.
 */
package com.jalrolix.mocha.helper;

import com.jalrolix.mocha.database.model.avno.AvnoProfile;

class VerifyRequestListener implements AvnoHelper.ProfileCallback {


    final ActionCallback callback;

    VerifyRequestListener(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(AvnoProfile profile) {
        callback.activity.dismissLoadingDialog();

        callback.handler.dialog = new CodeInputDialog(this, callback.activity, profile);
        callback.handler.dialog.setCanceledOnTouchOutside(false);
        callback.handler.dialog.setCancelable(false);
        callback.handler.dialog.show();
    }

    @Override
    public void onError(int code, String errorInfo) {
        callback.activity.dismissLoadingDialog();
        callback.handler.showMessageDialog(callback.activity, errorInfo);

    }
}
