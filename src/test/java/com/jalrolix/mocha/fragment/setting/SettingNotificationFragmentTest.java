package com.jalrolix.mocha.fragment.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.v5.widget.SwitchButton;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.call.AppSettings;

/**
 * A setting changed on the settings screen is stored and read back where notifications read it; a
 * switch that needs the server is put back while offline.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingNotificationFragmentTest {
    private static final String NUMBER = "50934000703";

    @Test
    public void vibrateSwitchedOffIsStoredAndReadBack() throws Exception {
        StartApp.signIn(NUMBER);
        SettingActivity activity = (SettingActivity) StartApp.open(SettingActivity.class.getName(), "");
        ApplicationController app = (ApplicationController) activity.getApplication();
        assertTrue(AppSettings.getInstance(app).isVibrateEnabled());
        activity.findViewById(R.id.setting_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.setting_on_vibrate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read back from the stored preferences, as a restarted app does.
        AppSettings.getInstance(app).load();
        assertFalse(AppSettings.getInstance(app).isVibrateEnabled());
    }

    /** Quick reply on unlock switched off is stored, and the screen shows it off when opened again. */
    @Test
    public void quickReplyUnlockSwitchedOffIsStoredAndShown() throws Exception {
        StartApp.signIn("50934005202");
        SettingActivity activity = (SettingActivity) StartApp.open(SettingActivity.class.getName(), "");
        ApplicationController app = (ApplicationController) activity.getApplication();
        activity.findViewById(R.id.setting_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.setting_quick_reply_unlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppSettings.getInstance(app).load();
        assertFalse(AppSettings.getInstance(app).isQuickReplyPopupEnabled());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.setting_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwitchButton) activity.findViewById(R.id.setting_quick_reply_unlock_toggle)).isChecked());
    }

    /** Auto SMS-out switched while the phone is offline is put back, and nothing is stored. */
    @Test
    public void autoSmsOutSwitchedOfflineIsPutBack() throws Exception {
        StartApp.signIn("50934000707");
        SettingActivity activity = (SettingActivity) StartApp.open(SettingActivity.class.getName(), "");
        ApplicationController app = (ApplicationController) activity.getApplication();
        activity.findViewById(R.id.setting_call_and_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.setting_auto_smsout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwitchButton) activity.findViewById(R.id.setting_auto_smsout_toggle)).isChecked());
        AppSettings.getInstance(app).load();
        assertFalse(AppSettings.getInstance(app).isAutoSmsOut());
    }
}
