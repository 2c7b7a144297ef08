/*
 * Handles the reply to an OTP submission. On success it closes the code dialog, shows the
 * profile's message and posts an AVNOActivity.RefreshEvent on the default EventBus; errors are
 * split by code.
 */
package com.jalrolix.mocha.helper;

import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.database.model.avno.AvnoProfile;
import com.jalrolix.mocha.ui.dialog.OtpDialog;

import org.greenrobot.eventbus.EventBus;

class ConfirmResultListener implements AvnoHelper.ProfileCallback {


    final CodeInputDialog codeDialog;

    ConfirmResultListener(CodeInputDialog codeDialog){
        this.codeDialog = codeDialog;
    }

    @Override
    public void onSuccess(AvnoProfile profile) {
        codeDialog.listener.callback.activity.dismissLoadingDialog();
        codeDialog.dismiss();
        codeDialog.listener.callback.handler.showMessageDialog(codeDialog.listener.callback.activity, profile.getMessage());
        EventBus.getDefault().post(new AVNOActivity.RefreshEvent());
    }

    @Override
    public void onError(int code, String message) {
        codeDialog.listener.callback.activity.dismissLoadingDialog();
        // Code 0 keeps the dialog open with its input cleared and the resend button shown, so the
        // user can retry; any other code shows the message and closes the dialog.
        if (code == 0) {
            OtpDialog dlg = codeDialog.listener.callback.handler.dialog;
            if (dlg != null) {
                dlg.clearInput();
                codeDialog.listener.callback.handler.dialog.showResendButton();
            }
        } else {
            codeDialog.listener.callback.handler.showMessageDialog(codeDialog.listener.callback.activity, message);
            codeDialog.dismiss();
        }

    }
}
