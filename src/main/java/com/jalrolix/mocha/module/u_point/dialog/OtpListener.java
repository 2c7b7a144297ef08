/*
 * Callback that OTP dialogs use to report cancel or a confirmed code.
 */
package com.jalrolix.mocha.module.u_point.dialog;

public interface OtpListener {
    void onCancel();

    void onConfirm(String otp);
}
