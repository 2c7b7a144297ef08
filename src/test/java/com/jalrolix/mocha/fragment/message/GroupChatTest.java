/*
 * Two Robolectric tests of group chat against local servers, with raw XMPP connections acting as
 * the other members. The first test signs in, queues each member connection's groupchat messages,
 * and puts both members in the phone book. It then forwards a message into a new group through the
 * picker, and adds, kicks, renames, makes an admin and leaves. After each step it checks the
 * ThreadModel and waits for the matching notice. The second test lets a member post to a group
 * while its chat is closed and checks that the unread count clears once the chat is opened. View
 * driving comes from the MessageActionsTest helpers and connections from ThreadDetailFragmentTest.
 */
package com.jalrolix.mocha.fragment.message;

import static com.jalrolix.mocha.fragment.message.MessageActionsTest.clickMenuItem;
import static com.jalrolix.mocha.fragment.message.MessageActionsTest.idle;
import static com.jalrolix.mocha.fragment.message.MessageActionsTest.longPress;
import static com.jalrolix.mocha.fragment.message.MessageActionsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A group made in the contact picker from a forwarded message: the message reaches the member,
 * the member's answer shows; then people are added from the chat's menu, and from the group's
 * settings one is removed, the group renamed, a member made admin and the group left; the members
 * are told of each.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    /**
     * ME signs in for the first test and READER for the second; FRIEND and OTHER are the raw
     * member connections.
     */
    private static final String ME = "50936000011";
    private static final String FRIEND = "50936000012";
    private static final String OTHER = "50936000013";
    private static final String READER = "50936000014";

    @Test
    public void groupFromPickerCarriesMessagesAndChangesMembers() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect(FRIEND);
        XMPPTCPConnection other = ThreadDetailFragmentTest.connect(OTHER);
        try {
            // Holds up to 20 messages, and add fails once it is full, so waiting on notices keeps
            // the queues drained.
            BlockingQueue<Message> toFriend = new ArrayBlockingQueue<>(20);
            BlockingQueue<Message> toOther = new ArrayBlockingQueue<>(20);
            // Only groupchat-typed messages are queued, so one-to-one traffic such as the friend's
            // "plan" never lands here.
            friend.addAsyncStanzaListener(s -> toFriend.add((Message) s), s -> s instanceof Message && ((Message) s).getType() == Message.Type.groupchat);
            other.addAsyncStanzaListener(s -> toOther.add((Message) s), s -> s instanceof Message && ((Message) s).getType() == Message.Type.groupchat);
            // Both members go into the phone book as app users so the pickers can list them by
            // name.
            inPhoneBook(app, FRIEND, "Rose");
            inPhoneBook(app, OTHER, "Paul");

            // Forward a friend's message, "New group": the picker makes the group and opens it.
            ThreadModel solo = app.getMessageBusiness().getOrCreateThread(FRIEND);
            Activity chat = ThreadDetailFragmentTest.openChat(solo);
            ThreadDetailFragmentTest.sendText(friend, ME, "plan");
            longPress(waitForText(chat, "plan"));
            clickMenuItem(app.getString(R.string.forward));
            // One second of looper time lets the forward dialog show before the latest dialog is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ShadowDialog.getLatestDialog().findViewById(R.id.button_new_group).performClick();
            ChooseContactActivity picker = next(chat, ChooseContactActivity.class);
            ((EditText) picker.findViewById(R.id.choose_members_group_name)).setText("Team");
            pick(picker, "Rose");
            ThreadModel group = null;
            // The picker finishing marks the group as made; the thread is then found by name, and
            // the last match wins if several share it.
            for (int i = 0; i < 100 && !picker.isFinishing(); i++) idle(1);
            for (ThreadModel thread : app.getMessageBusiness().getThreads()) {
                if ("Team".equals(thread.getName())) group = thread;
            }
            assertNotNull(group);
            assertEquals(1, group.getThreadType());
            assertTrue(group.getPhoneNumbers().contains(FRIEND));
            // awaitNotice drops any earlier queued messages until the creation notice arrives.
            awaitNotice(toFriend, "create");

            // The forwarded text waits in the group's input; sent, it reaches the member.
            ChatActivity groupChat = next(picker, ChatActivity.class);
            EditText input = groupChat.findViewById(R.id.person_chat_detail_input_text);
            assertEquals("plan", input.getText().toString());
            groupChat.findViewById(R.id.person_chat_detail_footer_send).performClick();
            idle(1);
            Message typed = awaitNotice(toFriend, "plan");
            assertEquals("plan", typed.getBody());
            // The bare address the member's message came from is the group's, and it is used to
            // send the reply.
            String groupJid = typed.getFrom().asBareJid().toString();
            friend.sendStanza(friend.getStanzaFactory().buildMessageStanza()
                    .to(JidCreate.entityBareFrom(groupJid)).ofType(Message.Type.groupchat).setBody("hi all").build());
            waitForText(groupChat, "hi all");

            // Add people from the chat's menu.
            groupChat.getWindow().getDecorView().findViewById(R.id.message_menu_add_friend).performClick();
            ChooseContactActivity adder = next(groupChat, ChooseContactActivity.class);
            pick(adder, "Paul");
            // Adding completes asynchronously, so the number is polled for in the thread's
            // members.
            for (int i = 0; i < 100 && !group.getPhoneNumbers().contains(OTHER); i++) idle(1);
            assertTrue(group.getPhoneNumbers().contains(OTHER));
            // The added member gets a join notice while the existing member gets an invite.
            awaitNotice(toOther, "join");
            awaitNotice(toFriend, "invite");

            // Its settings: remove the one added, rename the group.
            groupChat.openThreadSettings();
            idle(1);
            memberOptions(groupChat, "Paul");
            clickMenuItem(app.getString(R.string.group_kick_member));
            for (int i = 0; i < 100 && group.getPhoneNumbers().contains(OTHER); i++) idle(1);
            assertFalse(group.getPhoneNumbers().contains(OTHER));
            awaitNotice(toOther, "kick");
            groupChat.findViewById(R.id.chat_drawer_title).performClick();
            idle(1);
            // The first EditText in the rename dialog takes the new name.
            EditText name = MessageActionsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
            name.setText("Team B");
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
            for (int i = 0; i < 100 && !"Team B".equals(group.getName()); i++) idle(1);
            assertEquals("Team B", group.getName());
            awaitNotice(toFriend, "Team B");
            memberOptions(groupChat, "Rose");
            clickMenuItem(app.getString(R.string.group_make_admin));
            awaitNotice(toFriend, "makeAdmin");
            // After the make-admin notice, the friend's number is polled for in
            // getPendingNumbers().
            for (int i = 0; i < 100 && !group.getPendingNumbers().contains(FRIEND); i++) idle(1);
            assertTrue(group.getPendingNumbers().contains(FRIEND));

            // Leave it: the member is told, the group keeps no members here.
            groupChat.findViewById(R.id.chat_drawer_leave).performClick();
            idle(1);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button_positive).performClick();
            awaitNotice(toFriend, "leave");
            // Leaving empties the group's local member numbers, which is polled for.
            for (int i = 0; i < 100 && !group.getPhoneNumbers().isEmpty(); i++) idle(1);
            assertTrue(group.getPhoneNumbers().isEmpty());
        } finally {
            // Both connections are closed even when an assertion fails, so they do not outlive the
            // test.
            friend.disconnect();
            other.disconnect();
        }
    }

    /**
     * A group's message that came while its chat was closed: opened (its frames free to run), the
     * chat shows it and the group has no unread message left.
     */
    @Test
    public void openedGroupReadsItsUnreadMessage() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(READER);
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect(FRIEND);
        try {
            // Waits for the app's XMPP session before the group is created, so creation happens
            // over a live connection.
            for (int i = 0; i < 100 && !app.getXmppManager().isAuthenticated(); i++) idle(1);
            ThreadModel group = app.getMessageBusiness().createGroup("Lunch", new ArrayList<>(Collections.singletonList(FRIEND))).getThread();
            friend.sendStanza(friend.getStanzaFactory().buildMessageStanza()
                    .to(JidCreate.entityBareFrom(group.getOwnerNumber() + "@localhost")).ofType(Message.Type.groupchat).setBody("noon?").build());
            // Polls until the arrival is counted as unread.
            for (int i = 0; i < 100 && group.getUnreadMessages() == 0; i++) idle(1);
            assertEquals(1, group.getUnreadMessages());
            Activity chat = StartApp.open(ChatActivity.class.getName(), "id=" + group.getId() + ",THREAD_IS_GROUP=1");
            // Twenty steps let the chat's frames run before its text is awaited.
            for (int i = 0; i < 20; i++) MessageActionsTest.step();
            waitForText(chat, "noon?");
            assertEquals(0, group.getUnreadMessages());
        } finally {
            friend.disconnect();
        }
    }

    /** The first message that arrives carrying the text (a notice: its action or a name). */
    private static Message awaitNotice(BlockingQueue<Message> queue, String text) throws InterruptedException {
        // Each poll waits up to 5 s, and non-matching messages are consumed and dropped, so the
        // awaits must follow the order in which notices are sent.
        for (Message message = queue.poll(5, TimeUnit.SECONDS); message != null; message = queue.poll(5, TimeUnit.SECONDS)) {
            // Matches anywhere in the stanza XML, so both action names and group names are found.
            if (message.toXML().toString().contains(text)) return message;
        }
        throw new AssertionError("no message with " + text);
    }

    /** A long press on the member's row of the group's settings: the admin's actions. */
    private static void memberOptions(Activity chat, String name) throws InterruptedException {
        // Only rows currently shown are searched, and every row whose text matches gets the long
        // press.
        ListView members = chat.findViewById(R.id.chat_member_list);
        for (int i = 0; i < members.getChildCount(); i++) {
            if (StartApp.findText(members.getChildAt(i), name) != null) {
                // The row index is passed as both position and id.
                members.getOnItemLongClickListener().onItemLongClick(members, members.getChildAt(i), i, i);
            }
        }
        idle(1);
    }

    /** A number of the phone book that uses the app. */
    static void inPhoneBook(ApplicationController app, String number, String name) {
        Contact contact = new Contact();
        // The number serves as both contact id and JID number.
        contact.setContactId(number);
        contact.setJidNumber(number);
        contact.setName(name);
        contact.setState(1);
        app.getPhoneBook().addContact(contact, true);
    }

    /** The activity the given one started last, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // (a quick reply to an incoming message may have opened in between)
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        // Intents for other activity types have been discarded, so this fails only when none of
        // the wanted type was started.
        assertNotNull(intent);
        // Built with setup, so the activity is created, started and resumed before it is returned.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Checks the person's row in the picker and confirms. */
    private static void pick(ChooseContactActivity picker, String name) throws InterruptedException {
        waitForText(picker, name);
        android.view.View row = StartApp.findText(picker.findViewById(R.id.choose_members_list), name);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (android.view.View) row.getParent();
        row.performClick();
        // The toolbar's agree text confirms the choice, and two idle steps let the result be
        // processed.
        picker.getToolbar().findViewById(R.id.ab_agree_text).performClick();
        idle(2);
    }
}
