package com.jalrolix.mocha.module.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.module.keeng.utils.AppPreferences;
import com.jalrolix.mocha.module.security.activity.SecurityActivity;
import com.jalrolix.mocha.module.security.adapter.SecurityListAdapter;
import com.jalrolix.mocha.module.security.helper.SecurityApi;
import com.jalrolix.mocha.module.security.model.LogModel;
import com.natcom.standin.SecurityService;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The security centre: a number typed under the spam black list is checked and stays on it at the
 * server, which then catches its SMS; the daily refresh brings the caught SMS to the spam screen,
 * and opening one shows the sender's SMS, read. A number row's delete button takes it off the
 * firewall's white list; caught SMS are marked read, blocked, ignored and deleted. The centre leads
 * to the spam SMS and firewall screens and shows the server's security news.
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

    /**
     * SecurityApi and AppPreferences keep the application of the first test of this JVM (each test
     * has a new one).
     */
    @Before
    public void forgetEarlierApp() throws Exception {
        for (Class<?> type : new Class<?>[]{SecurityApi.class, AppPreferences.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Types the number in the dialog that the add button opens and confirms it. */
    private static void addNumber(SecurityActivity activity, int addButton, String number) {
        ShadowToast.reset();
        activity.findViewById(addButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText(number);
        dialog.findViewById(R.id.dialog_button_positive).performClick();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list;
    }

    /** The security screen that the last tap started. */
    private static SecurityActivity next(SecurityActivity from) {
        SecurityActivity next = Robolectric.buildActivity(SecurityActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    @Test
    public void blackListedNumberStaysAndItsSmsShowsAsSpam() throws Exception {
        StartApp.signIn(NUMBER);
        SecurityService security = SecurityService.of(StartApp.servers.accounts);
        SecurityActivity activity = (SecurityActivity) StartApp.open(SecurityActivity.class.getName(), "TYPE=230");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());

        addNumber(activity, R.id.button_add_black, "123");
        assertEquals(activity.getString(R.string.phone_number_invalid), ShadowToast.getTextOfLatestToast());
        addNumber(activity, R.id.button_add_black, SPAMMER);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.security_toast_add_phone_number_block), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(SPAMMER), security.spamBlackList(NUMBER));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_black_list)).getAdapter().getItemCount());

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
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.performClick();
        SecurityActivity detail = next(activity);
        RecyclerView sms = detail.findViewById(R.id.recycler_view);
        assertEquals(1, sms.getAdapter().getItemCount());
        assertTrue(preferences.getString("PREF_SECURITY_SPAM_SMS_LIST", "").contains("\"readed\":true"));
    }

    /**
     * The firewall screen has no black list; a number typed in the local form under its white list
     * frees that number's SMS, and stays until its row's delete.
     */
    @Test
    public void firewallWhiteListNumberIsDeletedByItsRow() throws Exception {
        String number = "50934000952";
        String friend = "37000002";
        StartApp.signIn(number);
        SecurityService security = SecurityService.of(StartApp.servers.accounts);
        SecurityActivity activity = (SecurityActivity) StartApp.open(SecurityActivity.class.getName(), "TYPE=231");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_black_list).getVisibility());
        AppPreferences.getInstance(activity).setString("PREF_SECURITY_FIREWALL_MODE", "1");   // the firewall is on
        addNumber(activity, R.id.button_add_white, friend);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(Collections.singletonList(friend), security.firewallWhiteList(number));
        assertFalse(security.sendSms(number, "509" + friend, "See you"));
        assertTrue(security.sendSms(number, "50937000003", "See you"));
        RecyclerView list = activity.findViewById(R.id.recycler_white_list);
        assertEquals(1, list.getAdapter().getItemCount());

        ShadowToast.reset();
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_delete).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.security_toast_delete_phone_number_ignore), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), security.firewallWhiteList(number));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static View row(RecyclerView list, String src) {
        SecurityListAdapter adapter = (SecurityListAdapter) laidOut(list).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof LogModel && src.equals(((LogModel) adapter.getItem(i)).getSrc())) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    /**
     * A long press selects a caught SMS for the actions bar: mark read marks its sender's SMS,
     * block drops it, ignore drops its sender's SMS and takes the sender off the black list at the
     * server; the header's delete drops the rest.
     */
    @Test
    public void caughtSmsAreMarkedReadBlockedIgnoredAndDeleted() throws Exception {
        String number = "50934000953";
        String[] senders = {"50937000011", "50937000012", "50937000013"};
        StartApp.signIn(number);
        SecurityService security = SecurityService.of(StartApp.servers.accounts);
        for (String sender : senders) security.receiveSms(number, sender, "Offer from " + sender, true);
        SecurityActivity activity = (SecurityActivity) StartApp.open(SecurityActivity.class.getName(), "TYPE=230");
        AppPreferences preferences = AppPreferences.getInstance(activity);
        preferences.setString("PREF_SECURITY_SPAM_BLACK_LIST", "[\"" + senders[1] + "\",\"" + senders[2] + "\"]");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        SecurityApi.getInstance().loadSecurityData(null);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount());   // the header and one SMS a sender

        row(list, senders[0]).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_sms_actions).getVisibility());
        activity.findViewById(R.id.button_mark_read).performClick();
        assertEquals(1, preferences.getString("PREF_SECURITY_SPAM_SMS_LIST", "").split("\"readed\":true").length - 1);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_sms_actions).getVisibility());

        row(list, senders[0]).performLongClick();
        activity.findViewById(R.id.button_block).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        assertNull(row(list, senders[0]));

        row(list, senders[1]).performLongClick();
        activity.findViewById(R.id.button_ignore).performClick();
        waitFor(() -> security.spamBlackList(number).size() == 1);
        assertEquals(Collections.singletonList(senders[2]), security.spamBlackList(number));
        assertNull(row(list, senders[1]));

        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_delete).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
        assertEquals("[]", preferences.getString("PREF_SECURITY_SPAM_SMS_LIST", ""));
    }

    /** The centre's entries open the spam SMS screen, with its black list, and the firewall screen. */
    @Test
    public void centreEntriesOpenSpamSmsAndFirewall() throws Exception {
        StartApp.signIn("50934000954");
        SecurityActivity centre = (SecurityActivity) StartApp.open(SecurityActivity.class.getName(), "TYPE=229");
        View screen = centre.getWindow().getDecorView();
        StartApp.clickText(screen, centre.getString(R.string.security_spam_sms));
        assertEquals(View.VISIBLE, next(centre).findViewById(R.id.layout_black_list).getVisibility());
        StartApp.clickText(screen, centre.getString(R.string.security_firewall));
        assertEquals(View.GONE, next(centre).findViewById(R.id.layout_black_list).getVisibility());
    }

    /** The centre's news row shows the server's warning about the number caught spamming most; a tap opens it. */
    @Test
    public void centreNewsOpensItsDetail() throws Exception {
        String number = "50934000955";
        StartApp.signIn(number);
        SecurityService security = SecurityService.of(StartApp.servers.accounts);
        for (String text : new String[]{"Claim your prize", "Last chance"}) security.receiveSms(number, "50937000021", text, true);
        SecurityActivity centre = (SecurityActivity) StartApp.open(SecurityActivity.class.getName(), "TYPE=229");
        RecyclerView list = centre.findViewById(R.id.recycler_view);
        String title = "Spam from 50937000021";
        waitFor(() -> StartApp.findText(laidOut(list), title) != null);
        assertNotNull(StartApp.findText(list, "2 SMS caught as spam, the latest: Last chance"));
        StartApp.clickText(list, title);
        assertNotNull(StartApp.findText(laidOut(next(centre).findViewById(R.id.recycler_view)), title));
    }
}
