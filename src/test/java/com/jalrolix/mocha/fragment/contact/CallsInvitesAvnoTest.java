package com.jalrolix.mocha.fragment.contact;

import static com.jalrolix.mocha.fragment.contact.ContactsJobsTest.shows;
import static com.jalrolix.mocha.fragment.contact.ContactsJobsTest.viewWithText;
import static com.jalrolix.mocha.fragment.contact.ContactsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.CallHistoryDetailActivity;
import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.activity.MochaCallActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.message.ThreadDetailFragmentTest;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import home.ui.HomeFragmentTest;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The calls' and invitations' jobs from a signed-in start: the call log, invitations, AVNO. */
@RunWith(RobolectricTestRunner.class)
public class CallsInvitesAvnoTest {
    private static final String ME = "50933000751";

    /** A call made and hung up lands in the call history; a tap on its row opens its calls, whose Chat opens the chat. */
    @Test
    public void callLandsInHistoryAndOpensDetail() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        HomeFragmentTest.seedConfig(app, "{\"tab.hot\":\"0\"}", "[]");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        StartApp.signIn(ME);
        Activity history = callAndOpenHistory(app, "50934000752", true);
        RecyclerView rows = history.findViewById(R.id.call_history_list);
        assertTrue(shows(history, "50934000752"));
        StartApp.clickText(rows, "50934000752");
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(CallHistoryDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(CallHistoryDetailActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50934000752", ((android.widget.TextView) detail.findViewById(R.id.call_detail_number)).getText().toString());
        // a friend only called has no chat yet: Chat opens a new one
        detail.findViewById(R.id.call_detail_chat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** After a call dialled in the local form, the call detail's Chat is the friend's own chat: her message shows there. */
    @Test
    public void callDetailChatAfterLocalDialIsFriendsChat() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        HomeFragmentTest.seedConfig(app, "{\"tab.hot\":\"0\"}", "[]");
        StartApp.startServers(app);
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect("50934000767");
        ContactsJobsTest.signInWithPhoneBook(app, "50934000718", new String[]{"77", "Anne Paul", "3400 0767", "707"});
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        waitFor(() -> app.getXmppManager().isAuthenticated() && app.getPhoneBook().findContactById("707") != null);
        // as the call-out keypad dials what is typed
        Activity history = callAndOpenHistory(app, "34000767", false);
        StartApp.clickText(history.findViewById(R.id.call_history_list), "Anne Paul");
        Activity detail = Robolectric.buildActivity(CallHistoryDetailActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.call_detail_chat).performClick();
        ContactsJobsTest.assertFriendsMessageShows(shadowOf(detail).getNextStartedActivity(), friend, "50934000718", "call me later");
    }

    /** Calls the number from the home screen, hangs up, and opens the call history. */
    private static Activity callAndOpenHistory(ApplicationController app, String number, boolean appCall) throws Exception {
        HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
        app.getPref().edit().putBoolean("is_request_for_call", true).commit();
        app.getCallManager().startCallByNumber(home, number, false, appCall);
        MochaCallActivity call = Robolectric.buildActivity(MochaCallActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        call.findViewById(R.id.call_end_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return StartApp.open("com.jalrolix.mocha.activity.CallHistoryActivity", "");
    }

    /** An invitation sent to a number of the network reaches the server and shows in the history. */
    @Test
    public void invitationSentAndSeenInHistory() throws Exception {
        // the network's SMS-out prefixes, as the server's config would give them
        PhoneNumberHelper.getInstance().setSmsOutPrefixes("509");
        StartApp.signIn(ME);
        Activity invite = StartApp.open("com.jalrolix.mocha.activity.ChooseContactActivity", "");
        ((EditText) invite.findViewById(R.id.etNumber)).setText("33000753");
        invite.findViewById(R.id.llBtnInvite).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(invite.getString(R.string.msg_invite_complate), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) invite.findViewById(R.id.etNumber)).getText().toString());

        invite.findViewById(R.id.ab_agree_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the history's row shows the number without the country code
        waitFor(() -> shows(invite, "33000753"));
        assertTrue(shows(invite, "33000753"));
        assertEquals(java.util.Arrays.asList("+50933000753"), StartApp.servers.api.people.invitedBy(ME));
    }

    /** A search of the virtual numbers on sale lists the ones that hold the digits typed. */
    @Test
    public void avnoNumberSearched() throws Exception {
        StartApp.signIn(ME);
        Activity avno = StartApp.open("com.jalrolix.mocha.activity.AVNOActivity", "data=2");
        RecyclerView numbers = avno.findViewById(R.id.recycler_view_list_number_avno);
        waitFor(() -> numbers.getAdapter().getItemCount() > 1);
        avno.findViewById(R.id.img_search).performClick();
        ((EditText) avno.findViewById(R.id.ab_search_view)).setText("5555");
        avno.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> shows(avno, "+84905555123"));
        assertTrue(shows(avno, "+84905555123"));
        assertNotNull(viewWithText(numbers, "+84905555123"));
        // the list and its loading footer
        assertEquals(2, numbers.getAdapter().getItemCount());
    }
}
