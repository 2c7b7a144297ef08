/*
 * Drives the sign-in screens under Robolectric against local servers. enterNumber fills the number
 * screen and polls until the code field exists, and enterCode types a code and polls until the
 * activity is finishing. The first test follows a new account from the code through profile naming
 * to the home screen and checks the tabs built from the seeded config. The second test checks the
 * state after a wrong code. The third test checks that the resend countdown still completes across
 * stop, save and restart. idle sleeps briefly and then drains the main looper so replies from
 * background work get run.
 */
package com.jalrolix.mocha.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.setting.EditProfileFragment;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import home.ui.HomeFragmentTest;

/**
 * A new user types the number, ticks the terms and continues, types the code the stand-in sent,
 * names the account and lands on the home screen with the tabs of the stand-in's config; a wrong
 * code keeps the code screen and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private static final String NUMBER = "50934000001";
    /**
     * A separate number for the countdown test, which builds its own LoginActivity.
     */
    private static final String AWAY_NUMBER = "50934005903";

    /**
     * The 25 ms sleep gives background work time to post its results, and the idle then runs them.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The number screen: the number, the terms box, Continue; returns once the code screen shows. */
    private static LoginActivity enterNumber() throws Exception {
        // StartApp.open("", "") is cast to LoginActivity, so the test relies on it opening the
        // login screen.
        return enterNumber((LoginActivity) StartApp.open("", ""), NUMBER);
    }

    private static LoginActivity enterNumber(LoginActivity activity, String number) throws Exception {
        ((EditText) activity.findViewById(R.id.etNumber)).setText(number);
        activity.findViewById(R.id.cbTerm).performClick();
        // The tick is processed before Continue is clicked, so the click sees the terms accepted.
        idle();
        activity.findViewById(R.id.btnContinue).performClick();
        // Up to 200 polls of at least 25 ms each, about 5 s; the code field is looked up in the
        // same activity, so the code screen is expected there.
        for (int i = 0; i < 200 && activity.findViewById(R.id.etOtp) == null; i++) idle();
        assertNotNull("the code screen", activity.findViewById(R.id.etOtp));
        return activity;
    }

    private static void enterCode(LoginActivity activity, String code) throws Exception {
        ((EditText) activity.findViewById(R.id.etOtp)).setText(code);
        // Finishing is the success sign; with a wrong code the activity never finishes and the
        // loop gives up after 100 polls, about 2.5 s.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) idle();
    }

    @Test
    public void numberThenSentCodeSignsInAndHomeShowsServedTabs() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // The config enables the news and selfcare tabs, and the tab list serves both with status
        // 1.
        HomeFragmentTest.seedConfig(app, "{\"tab.news\":\"1\",\"tab.selfcare\":\"1\"}",
                "[{\"tabType\":\"tab_news\",\"status\":1,\"id\":\"n\",\"name\":\"News\"},"
                        + "{\"tabType\":\"tab_selfcare\",\"status\":1,\"id\":\"s\",\"name\":\"Mine\"}]");
        LoginActivity login = enterNumber();
        // The code is the one the accounts server recorded as the last SMS to the number.
        enterCode(login, StartApp.servers.accounts.lastSms(NUMBER));
        assertTrue(app.getAccountManager().isLoggedIn());
        assertTrue(login.isFinishing());

        // a new account names itself first
        Intent next = shadowOf(login).getNextStartedActivity();
        // The intent names EditProfileFragment's class, which is built here as an activity.
        assertEquals(EditProfileFragment.class.getName(), next.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(EditProfileFragment.class, next).setup().get();
        ((EditText) profile.findViewById(R.id.edit_name)).setText("Ana");
        profile.findViewById(R.id.btn_continue).performClick();
        idle();
        next = shadowOf(profile).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // Waits for the server config to be ready so it is in place when the home screen builds
        // its tabs.
        for (int i = 0; i < 200 && !app.getServerConfig().isReady(); i++) idle();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle();
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) ((ViewPager) home.findViewById(R.id.home_fragment_view_pager)).getAdapter();
        // Four pages with the served tabs at indices 2 and 3, so two pages come before them; the
        // selfcare page is titled with sc_tab_name.
        assertEquals(4, pages.getCount());
        assertEquals(app.getString(R.string.tab_news), pages.getPageTitle(2));
        assertEquals(app.getString(R.string.sc_tab_name), pages.getPageTitle(3));
    }

    @Test
    public void wrongCodeKeepsCodeScreen() throws Exception {
        LoginActivity activity = enterNumber();
        String code = StartApp.servers.accounts.lastSms(NUMBER);
        // Always a code that differs from the one sent: "111111" only when the sent code is
        // "000000".
        enterCode(activity, code.equals("000000") ? "111111" : "000000");
        // An extra wait so the server's rejection arrives and its message is shown before the
        // checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((ApplicationController) activity.getApplication()).getAccountManager().isLoggedIn());
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.etOtp));
        // the user is told the code is wrong
        assertNotNull(StartApp.findText(activity.getWindow().getDecorView(), activity.getString(R.string.login_code_wrong)));
    }

    /**
     * The user leaves the app (to read the SMS) while the resend countdown runs and comes back:
     * stopped first and its state saved after, as on current Android. Resend becomes available
     * when the countdown ends.
     */
    @Test
    public void resendComesBackAfterLeavingDuringCountdown() throws Exception {
        // Starts the servers itself because the activity is built directly rather than through
        // StartApp.open.
        StartApp.startServers(RuntimeEnvironment.getApplication());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = enterNumber(login.get(), AWAY_NUMBER);
        TextView resend = activity.findViewById(R.id.tvResendOtp);
        // Ten seconds into the countdown, resend has no click listener yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(resend.hasOnClickListeners());
        login.pause().stop().saveInstanceState(new Bundle());
        // The same controller is restarted, so resend still points at the live view.
        login.restart().resume();
        // Sixty more seconds of looper time pass, past the countdown's end; the assertion message
        // shows the resend text if it is still not clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.getText().toString(), resend.hasOnClickListeners());
    }
}
