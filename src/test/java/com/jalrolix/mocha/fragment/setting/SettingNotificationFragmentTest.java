package com.jalrolix.mocha.fragment.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.call.AppSettings;

/** A setting changed on the settings screen is stored and read back where notifications read it. */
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
}
