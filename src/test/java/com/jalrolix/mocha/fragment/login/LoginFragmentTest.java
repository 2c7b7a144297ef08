package com.jalrolix.mocha.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The code sent to the number signs the account in on the chat server; a wrong code does not. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private static final String NUMBER = "50934000001";

    private void enterCode(LoginActivity activity, String code) throws Exception {
        ((EditText) activity.findViewById(R.id.etOtp)).setText(code);
        ApplicationController app = (ApplicationController) activity.getApplication();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rightCodeSignsInAndLeavesLogin() throws Exception {
        LoginActivity activity = (LoginActivity) StartApp.open("", "");
        activity.onRegisterResult(NUMBER, "HT", 200);
        shadowOf(Looper.getMainLooper()).idle();
        enterCode(activity, StartApp.servers.accounts.issueCode(NUMBER));
        ApplicationController app = (ApplicationController) activity.getApplication();
        assertTrue(app.getAccountManager().isLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodeKeepsLoginScreen() throws Exception {
        LoginActivity activity = (LoginActivity) StartApp.open("", "");
        activity.onRegisterResult(NUMBER, "HT", 200);
        shadowOf(Looper.getMainLooper()).idle();
        String code = StartApp.servers.accounts.issueCode(NUMBER);
        enterCode(activity, code.equals("000000") ? "111111" : "000000");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((ApplicationController) activity.getApplication()).getAccountManager().isLoggedIn());
        assertFalse(activity.isFinishing());
    }
}
