/*
 * Drives the chat screen end to end under Robolectric: each test starts the app's servers, signs
 * in, connects peer XMPP clients, opens a chat, acts through the real views, menus and dialogs,
 * then checks the stanza a peer receives or the state the app keeps. The static helpers interleave
 * real sleeps with main-looper runs, so replies arriving on network threads can post their work
 * before the next check. step, idle, waitForText, longPress, clickMenuItem and find have package
 * access and are reused by other tests in this package. The connections opened in a try are closed
 * in its finally, so a failed assertion does not leave them open.
 */
package com.jalrolix.mocha.fragment.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.dao.PollDao;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.PollActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.PollItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.action.PollHelper;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The actions on a chat message and in the chat's "more" panel, run from the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {
    /**
     * Accounts for this app and its peers; OTHER is a second peer used only to send captured
     * packets back to this app.
     */
    private static final String ME = "50936000031";
    private static final String FRIEND = "50936000032";
    private static final String OTHER = "50936000033";

    /**
     * A received message pinned from its long-press menu: the pin reaches the friend, no row is
     * left sending, the chat goes on. A friend's app takes the pin, then its unpin, as they come
     * (here another friend hands these packets back to this app): his chat keeps the pin and shows
     * its row, then loses it.
     */
    @Test
    public void pinnedMessageReachesFriend() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect(FRIEND);
        XMPPTCPConnection other = ThreadDetailFragmentTest.connect(OTHER);
        try {
            // The listener is registered before any action, so a stanza that arrives quickly is
            // already queued when poll runs.
            BlockingQueue<Stanza> received = ThreadDetailFragmentTest.messagesWith(friend, "pin_message");
            ThreadModel thread = app.getMessageBusiness().getOrCreateThread(FRIEND);
            Activity chat = ThreadDetailFragmentTest.openChat(thread);
            ThreadDetailFragmentTest.sendText(friend, ME, "keep this");
            View row = waitForText(chat, "keep this");
            longPress(row);
            clickMenuItem(app.getString(R.string.message_pin));
            // poll returns null after 5 seconds with nothing queued, and assertNotNull then fails
            // the test.
            Message got = (Message) received.poll(5, TimeUnit.SECONDS);
            assertNotNull(got);
            assertTrue(got.toXML().toString().contains("keep this"));
            // About half a second of 25 ms sleeps and looper runs, so the sent message's status
            // change reaches the row before the sending label is checked.
            idle(20);
            // The pinned text is kept as the thread's draft detail content, which this line and
            // the later checks read.
            assertEquals("keep this", thread.getDraftDetail().getContent());
            assertFalse(StartApp.visibleTexts(chat.getWindow().getDecorView()).contains(app.getString(R.string.message_status_sending)));
            // the chat goes on below the pin
            ThreadDetailFragmentTest.sendText(friend, ME, "noted");
            waitForText(chat, "noted");
            // the unpin, as the pin bar's close sends it
            app.getMessageBusiness().sendPinMessage(thread, null, (BaseSlidingFragmentActivity) chat, true);
            // The unpin stanza is captured from the same queue, after the pin, so it can be
            // replayed below.
            Message unpin = (Message) received.poll(5, TimeUnit.SECONDS);
            // OTHER's thread is created and its chat opened before any packet is replayed, so the
            // replayed pin has a screen to appear on.
            ThreadModel at = app.getMessageBusiness().getOrCreateThread(OTHER);
            Activity otherChat = ThreadDetailFragmentTest.openChat(at);
            // The captured pin is rebuilt on OTHER's connection and addressed to this app's bare
            // JID at localhost, so the app receives it as coming from OTHER.
            other.sendStanza(got.asBuilder(other).to(JidCreate.entityBareFrom(ME + "@localhost")).build());
            waitForText(otherChat, "keep this");
            assertEquals("keep this", at.getDraftDetail().getContent());
            other.sendStanza(unpin.asBuilder(other).to(JidCreate.entityBareFrom(ME + "@localhost")).build());
            // Up to 100 rounds of idle(2), about 5 seconds, waiting for the unpin to clear the
            // draft content.
            for (int i = 0; i < 100 && at.getDraftDetail().getContent() != null; i++) idle(2);
            assertNull(at.getDraftDetail().getContent());
        } finally {
            friend.disconnect();
            other.disconnect();
        }
    }

    /** A contact picked from the "more" panel goes to the friend as a contact message, with its number. */
    @Test
    public void sharedContactReachesFriend() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect(FRIEND);
        try {
            // Collects stanzas containing "shareContact", the marker of a contact message.
            BlockingQueue<Stanza> received = ThreadDetailFragmentTest.messagesWith(friend, "shareContact");
            // A phone-book entry gives the contact picker a row to choose.
            GroupChatTest.inPhoneBook(app, "50936000099", "Lena");
            ThreadModel thread = app.getMessageBusiness().getOrCreateThread(FRIEND);
            Activity chat = ThreadDetailFragmentTest.openChat(thread);
            chat.findViewById(R.id.person_chat_detail_footer_more).performClick();
            // The footer's more panel must be laid out before its contact option can be clicked.
            idle(1);
            chat.findViewById(R.id.more_option_contact).performClick();
            // next returns the activity the chat started, here the contact picker.
            ChooseContactActivity picker = GroupChatTest.next(chat, ChooseContactActivity.class);
            View row = waitForText(picker, "Lena");
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            // The text view holding the name does not take the click; the loop above climbs to the
            // row that is the RecyclerView's direct child.
            row.performClick();
            idle(1);
            // The picker asks for confirmation in a dialog; its yes button returns the pick.
            ShadowDialog.getLatestDialog().findViewById(R.id.popup_yes_btn).performClick();
            idle(1);
            assertTrue(picker.isFinishing());
            // Robolectric does not hand an activity's result back by itself, so the picker's
            // result code and intent are delivered to the chat against the request that started
            // the picker.
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent,
                    shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            idle(2);
            Message got = (Message) received.poll(5, TimeUnit.SECONDS);
            assertNotNull(got);
            // The contact's name travels as the body and its number in the extra element.
            assertEquals("Lena", got.getBody());
            assertTrue(got.toXML().toString(), got.toXML().toString().contains("<extra>50936000099</extra>"));
            // this app's own row shows the number too
            waitForText(chat, "50936000099");
        } finally {
            friend.disconnect();
        }
    }

    /** A number in a friend's text: Call now hands the dialer what Send SMS hands the SMS app, a local number as written, a full one with its "+". */
    @Test
    public void numberInTextCalledAsTexted() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect(FRIEND);
        try {
            Activity chat = ThreadDetailFragmentTest.openChat(app.getMessageBusiness().getOrCreateThread(FRIEND));
            // The text holds two numbers; each becomes one clickable span.
            ThreadDetailFragmentTest.sendText(friend, ME, "43123456 or 50934503299");
            TextView text = (TextView) waitForText(chat, "43123456 or 50934503299");
            Spanned spanned = (Spanned) text.getText();
            List<String> handed = new ArrayList<>();
            // For each span, both actions are tried in order, so handed collects four URIs: two
            // per number, call before SMS.
            for (ClickableSpan number : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                for (int action : new int[]{R.string.call_now, R.string.smart_text_sms}) {
                    Thread.sleep(250); // a second tap within 200 ms is dropped
                    // Tapping the span opens the action dialog that clickMenuItem then reads.
                    number.onClick(text);
                    clickMenuItem(app.getString(action));
                    // getNextStartedActivity removes the intent from Robolectric's queue, so each
                    // loop pass reads the intent its own action started.
                    Uri data = shadowOf(chat).getNextStartedActivity().getData();
                    // Scheme and scheme-specific part joined, for example "tel" and "43123456"
                    // give "tel:43123456".
                    handed.add(data.getScheme() + ":" + data.getSchemeSpecificPart());
                }
            }
            assertEquals(Arrays.asList("tel:43123456", "smsto:43123456", "tel:+50934503299", "smsto:+50934503299"), handed);
        } finally {
            friend.disconnect();
        }
    }

    /** An e-mail address in a friend's text is tapped as an address: Send e-mail hands the whole address to the mail app. */
    @Test
    public void addressInTextMailed() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn("50934006500");
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect("50934006501");
        try {
            Activity chat = ThreadDetailFragmentTest.openChat(app.getMessageBusiness().getOrCreateThread("50934006501"));
            ThreadDetailFragmentTest.sendText(friend, "50934006500", "mail me at lena@example.com");
            TextView text = (TextView) waitForText(chat, "mail me at lena@example.com");
            Spanned spanned = (Spanned) text.getText();
            // The first clickable span is taken as the address's; tapping it opens the action
            // dialog.
            spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
            clickMenuItem(app.getString(R.string.smart_text_email));
            // EXTRA_EMAIL must hold the whole address as its single entry.
            assertEquals(Collections.singletonList("lena@example.com"),
                    Arrays.asList(shadowOf(chat).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)));
        } finally {
            friend.disconnect();
        }
    }

    /** A received text translated from its long-press menu: the stand-in's translation shows in its row. */
    @Test
    public void receivedTextTranslated() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect(FRIEND);
        try {
            // The target language is stored before the chat opens; the row later shows the
            // translation prefixed with this code.
            app.getPref().edit().putString("PREF_LANGUAGE_TRANSLATE_SELECTED", "fr").apply();
            ThreadModel thread = app.getMessageBusiness().getOrCreateThread(FRIEND);
            Activity chat = ThreadDetailFragmentTest.openChat(thread);
            ThreadDetailFragmentTest.sendText(friend, ME, "good morning");
            longPress(waitForText(chat, "good morning"));
            clickMenuItem(app.getString(R.string.message_translate));
            waitForText(chat, "fr: good morning");
        } finally {
            friend.disconnect();
        }
    }

    /** A poll made from a group's intro and voted from its notice: the stand-in counts the vote. */
    @Test
    public void pollCreatedAndVoted() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        // FRIEND logs in once and disconnects; this test needs no live peer after that.
        ThreadDetailFragmentTest.connect(FRIEND).disconnect();
        // Up to 100 steps for this app's XMPP connection to authenticate before the group is made.
        for (int i = 0; i < 100 && !app.getXmppManager().isAuthenticated(); i++) step();
        ThreadModel group = app.getMessageBusiness().createGroup("Lunch", new ArrayList<>(Collections.singletonList(FRIEND))).getThread();
        // Opens the chat activity by class name, with extras given as comma-separated key=value
        // pairs.
        Activity chat = StartApp.open("com.jalrolix.mocha.activity.ChatActivity",
                "id=" + group.getId() + ",THREAD_IS_GROUP=1");
        step();
        chat.findViewById(R.id.layout_third_intro).performClick();
        PollActivity create = GroupChatTest.next(chat, PollActivity.class);
        ((EditText) create.findViewById(R.id.poll_title_input)).setText("Where?");
        // The options container's first two children are the option inputs.
        ViewGroup inputs = create.findViewById(R.id.poll_options);
        ((EditText) inputs.getChildAt(0)).setText("Beach");
        ((EditText) inputs.getChildAt(1)).setText("Town");
        create.findViewById(R.id.poll_submit).performClick();
        // Up to 200 steps for the poll to be sent and the creation screen to finish.
        for (int i = 0; i < 200 && !create.isFinishing(); i++) step();
        assertTrue(create.isFinishing());

        // The poll's notice in the chat opens it; a vote for "Town".
        View detail = null;
        // The poll's notice arrives in the chat some time after creation; this waits for its
        // detail button.
        for (int i = 0; i < 200 && detail == null; i++) {
            step();
            detail = chat.findViewById(R.id.btn_poll_detail);
        }
        assertNotNull(detail);
        detail.performClick();
        PollActivity vote = GroupChatTest.next(chat, PollActivity.class);
        // The option's label reads its title with its vote count, so "Town" with 0 votes finds its
        // checkbox.
        String town = app.getString(R.string.poll_option_votes, "Town", 0);
        for (int i = 0; i < 200 && StartApp.findText(vote.getWindow().getDecorView(), town) == null; i++) step();
        ((CheckBox) StartApp.findText(vote.getWindow().getDecorView(), town)).setChecked(true);
        vote.findViewById(R.id.poll_submit).performClick();
        for (int i = 0; i < 200 && !vote.isFinishing(); i++) step();
        assertTrue(vote.isFinishing());
        Poll poll = null;
        // The poll is reloaded each step until "Town" counts one vote or 200 steps pass.
        for (int i = 0; i < 200 && (poll == null || votes(poll, "Town") != 1); i++) {
            step();
            poll = PollHelper.getInstance(app).getLocalPoll(chatPollId(group), -1);
        }
        assertEquals(1, votes(poll, "Town"));
        assertEquals(0, votes(poll, "Beach"));
        // The copy kept on the device still names the voter.
        assertEquals(Collections.singletonList(ME), voters(PollDao.getInstance(app).getPoll(chatPollId(group)), "Town"));
    }

    /** The votes the option has in the poll. */
    private static int votes(Poll poll, String option) {
        // Matches by title; -1 means no option has that title, so count assertions fail instead of
        // matching 0.
        for (PollItem item : poll.getItems()) if (option.equals(item.getTitle())) return item.getVotes();
        return -1;
    }

    /** The members who voted for the option. */
    private static List<String> voters(Poll poll, String option) {
        // null when no option has that title.
        for (PollItem item : poll.getItems()) if (option.equals(item.getTitle())) return item.getVoters();
        return null;
    }

    /** One frame of the screens (the test steps the clock). */
    static void step() throws InterruptedException {
        // Real time for network threads to post their work, then 16 ms of looper clock, so delayed
        // tasks due in that span run.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** The poll id of the thread's poll notice. */
    private static String chatPollId(ThreadModel thread) {
        // The first message with a file id is taken as the poll notice; null when the thread has
        // none.
        for (ChatMessage m : thread.getMessages()) if (m.getFileId() != null) return m.getFileId();
        return null;
    }

    /**
     * Each round sleeps 25 ms, then runs the main-looper tasks already due without moving its
     * clock, so idle(20) waits about half a second.
     */
    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for a text to show on the screen and returns its view. */
    static View waitForText(Activity activity, String text) throws InterruptedException {
        View found = null;
        // Up to 100 tries 50 ms apart, about 5 seconds, before the assertion below fails naming
        // the text.
        for (int i = 0; i < 100 && found == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            found = StartApp.findText(activity.getWindow().getDecorView(), text);
        }
        assertNotNull("no \"" + text + "\" on the screen", found);
        return found;
    }

    /** A long press on the view, or on the first parent that takes one. */
    static void longPress(View view) {
        // The walk stops when a parent is not a View, as at the window's root, giving null.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isLongClickable()) {
                // The first long-clickable view on the way up receives the press; the looper run
                // lets its menu dialog show.
                v.performLongClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no view from here to the root takes a long press.
        throw new AssertionError("nothing takes a long press");
    }

    /** Clicks the item with this text in the list of the dialog on top. */
    static void clickMenuItem(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog's first ListView in depth-first order holds the menu.
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        assertNotNull(list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Items are ListItem objects and are matched on their text as a string.
            if (item != null && text.equals(String.valueOf(((com.jalrolix.mocha.database.model.ListItem) item).getText()))) {
                // The click goes through the list's item-click path with the child at that index,
                // then the looper runs the chosen action.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No item's text equals the given text.
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Depth-first, the view itself first, then each child in order; null when nothing in the tree
     * is of the type.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
