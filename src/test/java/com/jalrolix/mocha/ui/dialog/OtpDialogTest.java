/*
 * Checks an OTP dialog's countdown, which is driven by the main looper. An anonymous subclass
 * fills in empty resend, cancel and submit hooks so the dialog can be built alone. The test then
 * sets the remaining time, starts the countdown and advances the looper clock one second.
 */
package com.jalrolix.mocha.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OtpDialogTest {

    @Test
    public void afterAResendTheCountdownLosesOneSecondPerSecond() {
        OtpDialog dialog = new OtpDialog(RuntimeEnvironment.getApplication()) {
            @Override
            public void onResend() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onOtpSubmit(String otp) {
            }
        };
        // Runs any work the constructor posted before the countdown is set, so it cannot change
        // the count afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        // what a resend does (CodeInputDialog, AvnoConfirmDialog)
        dialog.setRemainingSeconds(180);
        dialog.startCountdown();
        // The first tick runs at once on idle with no clock advance, so 180 becomes 179 straight
        // away.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(179, dialog.remainingSeconds);

        // One more second of looper time gives 178: exactly one decrement per second after the
        // restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(178, dialog.remainingSeconds);
    }
}
