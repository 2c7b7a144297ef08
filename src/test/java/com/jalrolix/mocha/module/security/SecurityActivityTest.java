package com.jalrolix.mocha.module.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.module.keeng.utils.AppPreferences;
import com.jalrolix.mocha.module.security.activity.SecurityActivity;
import com.jalrolix.mocha.module.security.helper.SecurityApi;
import com.jalrolix.mocha.module.security.helper.SecurityHelper;
import com.natcom.standin.SecurityService;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The security centre: a number put on the spam black list stays on it at the server, which then
 * catches its SMS; the daily refresh brings the caught SMS to the spam screen, and opening one
 * shows the sender's SMS, read.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {
    private static final String NUMBER = "50934000951";
    private static final String SPAMMER = "50937000001";

    private static void waitFor(BooleanSupplier state) throws Exception {
        for (int i = 0; i < 100 && !state.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void blackListedNumberStaysAndItsSmsShowsAsSpam() throws Exception {
        StartApp.signIn(NUMBER);
        SecurityService security = SecurityService.of(StartApp.servers.accounts);
        SecurityActivity activity = (SecurityActivity) StartApp.open(SecurityActivity.class.getName(), "TYPE=230");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());

        SecurityHelper.updateSpamBlackList(activity, SPAMMER, true);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.security_toast_add_phone_number_block), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(SPAMMER), security.spamBlackList(NUMBER));

        // the list held at the server comes back to a device that lost it
        AppPreferences preferences = AppPreferences.getInstance(activity);
        preferences.setString("PREF_SECURITY_SPAM_BLACK_LIST", "");
        assertTrue(security.receiveSms(NUMBER, SPAMMER, "You won a prize", false));
        SecurityApi.getInstance().loadSecurityConfig(null);
        SecurityApi.getInstance().loadSecurityData(null);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(Collections.singletonList(SPAMMER), preferences.getListString("PREF_SECURITY_SPAM_BLACK_LIST"));
        assertEquals(2, list.getAdapter().getItemCount());   // the header and the spammer's SMS

        // the SMS opens the sender's caught SMS, read
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        SecurityActivity detail = Robolectric.buildActivity(SecurityActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sms = detail.findViewById(R.id.recycler_view);
        assertEquals(1, sms.getAdapter().getItemCount());
        assertTrue(preferences.getString("PREF_SECURITY_SPAM_SMS_LIST", "").contains("\"readed\":true"));
    }
}
