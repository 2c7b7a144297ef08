package com.jalrolix.mocha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.jalrolix.mocha.app.ApplicationController;
import com.natcom.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import home.ui.HomeFragmentTest;

/** A call to a number from the home screen opens the call screen, which starts the call. */
@RunWith(RobolectricTestRunner.class)
public class MochaCallActivityTest {
    private static final String NUMBER = "50934000704";

    @Test
    public void callByNumberOpensCallScreenAndStartsCall() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        HomeFragmentTest.seedConfig(app, "{\"tab.hot\":\"0\"}", "[]");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        StartApp.signIn(NUMBER);
        HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
        // Permissions were asked on an earlier call; this one starts at once.
        app.getPref().edit().putBoolean("is_request_for_call", true).commit();
        app.getCloudManager().startCallByNumber(home, "50934000705", false, true);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MochaCallActivity.class.getName(), next.getComponent().getClassName());
        MochaCallActivity call = Robolectric.buildActivity(MochaCallActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getCloudManager().hasActiveCall());
        assertFalse(call.isFinishing());
        app.getCloudManager().endCall(false);
    }
}
