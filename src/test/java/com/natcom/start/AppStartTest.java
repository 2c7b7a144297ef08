package com.natcom.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.jalrolix.mocha.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts, with no account yet, to its login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsToLoginScreen() throws Exception {
        Activity activity = StartApp.open("", "");
        assertEquals(LoginActivity.class, activity.getClass());
        assertFalse(activity.isFinishing());
        assertFalse(StartApp.visibleTexts(activity.getWindow().getDecorView()).isEmpty());
    }
}
