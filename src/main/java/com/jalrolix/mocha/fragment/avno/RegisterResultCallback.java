/*
 * Handles the outcome of submitting the OTP. Both paths first hide the loading dialog that
 * onOtpSubmit showed. Success closes the OTP dialog and shows a dialog with the returned msisdn,
 * whose close button finishes the activity.
 */
package com.jalrolix.mocha.fragment.avno;

import com.natcom.superapp.R;
import com.jalrolix.mocha.helper.AvnoHelper;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;

class RegisterResultCallback implements AvnoHelper.RegisterCallback {
    final AvnoConfirmDialog dialog;

    RegisterResultCallback(AvnoConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        dialog.phoneCallback.listener.fragment.activity.dismissLoadingDialog();
        // Error code 0 keeps the OTP dialog open, clears its input and shows the message inline so
        // the user can retry. Any other code shows the message in a separate dialog and closes
        // this OTP dialog.
        if (errorCode == 0) {
            if (dialog.phoneCallback.listener.fragment.registerDialog != null) {
                dialog.phoneCallback.listener.fragment.registerDialog.clearInput();
                dialog.phoneCallback.listener.fragment.registerDialog.showError(errorMessage);
            }
        } else {
            dialog.phoneCallback.listener.fragment.showError(errorMessage);
            dialog.dismiss();
        }
    }

    @Override
    public void onSuccess(String msisdn) {
        dialog.phoneCallback.listener.fragment.activity.dismissLoadingDialog();
        if (dialog.phoneCallback.listener.fragment.registerDialog != null) {
            dialog.phoneCallback.listener.fragment.registerDialog.dismiss();
        }

        ConfirmDialog successDialog = new ConfirmDialog(dialog.phoneCallback.listener.fragment.activity, false);
        successDialog.setMessage(msisdn);
        successDialog.setPositiveText(dialog.phoneCallback.listener.fragment.activity.getResources().getString(R.string.close));

        successDialog.show();
        successDialog.setPositiveListener(new FinishActivityListener(this));
    }
}
