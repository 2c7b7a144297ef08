/*
 * Drives UpointActivity, given sender and recipient UpointInfo extras, through the give form, the
 * confirm fragment and the OTP dialog, with the points server started locally. The form rejects an
 * amount on its own, the confirm button asks the server, and the transfer ends only after the code
 * the server records as an SMS is typed into the dialog. SuccessUpointFragment then fills the
 * frame and both balances have moved. A second test saves a point transfer into a chat thread
 * through PaymentManager and checks how its card formats the amount.
 */
package com.jalrolix.mocha.module.u_point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.call.PaymentManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.u_point.dialog.OtpConfirmDialog;
import com.jalrolix.mocha.module.u_point.give_confirm.ConfirmUpointFragment;
import com.jalrolix.mocha.module.u_point.give_success.SuccessUpointFragment;
import com.jalrolix.mocha.module.u_point.model.UpointInfo;
import com.natcom.standin.PointsService;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Giving u-points as the QR scan opens it: the form checks the amount, the confirm step asks the
 * server, which refuses a sender without the points and otherwise moves them once the code sent by
 * SMS is entered.
 */
@RunWith(RobolectricTestRunner.class)
public class UpointActivityTest {

    /**
     * Builds the extra the activity reads, with a fixed name and avatar; the upoint string only
     * travels in the extra, and the server balance is set apart through PointsService.
     */
    private static UpointInfo info(String msisdn, String upoint) {
        UpointInfo info = new UpointInfo();
        info.setMsisdn(msisdn);
        info.setName("Friend");
        info.setUpoint(upoint);
        info.setAvatar("0");
        return info;
    }

    @Test
    public void giveChecksAmountThenConfirms() throws Exception {
        StartApp.signIn("50934000932");
        StartApp.startServers(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpointActivity.class);
        intent.putExtra("my_upoint", info("50934000932", "100"));
        intent.putExtra("user_upoint", info("50934000933", "20"));
        UpointActivity activity = Robolectric.buildActivity(UpointActivity.class, intent).setup().get();
        // Runs what the activity posted at start-up before the form is used.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.edt_note)).setText("thanks");
        ((EditText) activity.findViewById(R.id.edt_amount)).setText("150");
        activity.findViewById(R.id.btn_type_upoint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.title_limit_input_upoint), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edt_amount)).setText("40");
        activity.findViewById(R.id.btn_type_upoint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ConfirmUpointFragment);
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("thanks"));

        // Without the points at the server the transfer is refused.
        activity.findViewById(R.id.btn_confirm).performClick();
        String refused = activity.getString(R.string.title_limit_current_amount);
        // Polls like waitFor in the self-care tests, up to about 5 seconds, until the refusal
        // toast is the latest one.
        for (int i = 0; i < 100 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        // With them, the code sent by SMS confirms it and the points move.
        PointsService points = PointsService.of(StartApp.servers.accounts);
        // With 100 points now at the server, the same confirm request is accepted and an OTP is
        // sent.
        points.giveUpoint("50934000932", 100);
        activity.findViewById(R.id.btn_confirm).performClick();
        // Waits until the server has recorded an SMS for the sender; that text is the code.
        for (int i = 0; i < 100 && points.lastSms("50934000932") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more drain, so the dialog shown after the request returns is attached before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The OTP dialog is a child of the fragment in the frame, so it is found by its tag
        // through that fragment's child manager.
        OtpConfirmDialog dialog = (OtpConfirmDialog) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout)
                .getChildFragmentManager().findFragmentByTag("UpointOtpDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.edt_otp)).setText(points.lastSms("50934000932"));
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        for (int i = 0; i < 100 && !(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SuccessUpointFragment); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SuccessUpointFragment);
        // 100 - 40 leaves 60 with the sender; the recipient, with none at the server before, ends
        // with 40.
        assertEquals(60, points.upoint("50934000932"));
        assertEquals(40, points.upoint("50934000933"));
    }

    /** A point transfer sent in a chat shows its amount with the point unit on its card. */
    @Test
    public void sentTransferCardShowsAmountAndUnit() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.signIn("50934005500");
        // The one-to-one thread with the other number, created if it does not exist.
        ThreadModel thread = app.getMessageBusiness().getOrCreateThread("50934005501");
        String unit = app.getString(R.string.label_upoint);
        // Saves a sent transfer of "1500" from the signed-in number, with the u-point label as its
        // unit.
        PaymentManager.getInstance(app).saveTransaction(thread, "50934005500", "50934005501", "1500", unit, "for lunch", "Friend", 1);
        // ChatActivity is opened by class name with the thread id and a non-group flag.
        android.app.Activity chat = StartApp.open("com.jalrolix.mocha.activity.ChatActivity", "id=" + thread.getId() + ",THREAD_IS_GROUP=0");
        // The amount gets a grouping comma, "1500" becoming "1,500", then a space and the unit.
        assertEquals("1,500 " + unit, ((TextView) chat.findViewById(R.id.tv_money_upoint)).getText().toString());
    }
}
