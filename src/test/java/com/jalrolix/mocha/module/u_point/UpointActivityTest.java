package com.jalrolix.mocha.module.u_point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalrolix.mocha.module.u_point.give_confirm.ConfirmUpointFragment;
import com.jalrolix.mocha.module.u_point.model.UpointInfo;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Giving u-points as the QR scan opens it: the form checks the amount, then the confirm step asks the server. */
@RunWith(RobolectricTestRunner.class)
public class UpointActivityTest {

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

        // The transfer request reaches the server; a reply that is not a transfer shows the error.
        activity.findViewById(R.id.btn_confirm).performClick();
        String error = activity.getString(R.string.e601_error_but_undefined);
        for (int i = 0; i < 100 && !error.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
