/*
 * Checks the home screen's chat list by placing a ThreadListFragment into the home activity's
 * container and having a friend's XMPP client, made by ThreadDetailFragmentTest.connect, send to
 * the signed-in number. Each test then runs the main looper in bounded polling loops until the new
 * thread exists and its row is rendered. It inspects the stored thread or the row's views.
 */
package com.jalrolix.mocha.fragment.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message from a number with no thread yet makes its thread, which the chat list shows; a repeat is dropped. */
@RunWith(RobolectricTestRunner.class)
public class ThreadListFragmentTest {
    /**
     * Numbers apart from ThreadDetailFragmentTest's, since sessions of earlier tests stay open.
     */
    private static final String ME = "50936000011";
    private static final String FRIEND = "50936000012";

    @Test
    public void messageFromNewNumberShowsInChatList() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        // The fragment is swapped in with commitNow so it is attached before the message arrives,
        // and idle() then runs its setup tasks.
        HomeActivity home = (HomeActivity) StartApp.open("com.jalrolix.mocha.activity.HomeActivity", "");
        // The home screen's chat tab (TabMobileFragment's first page) is this fragment.
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new ThreadListFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect(FRIEND);
        try {
            // A fixed packet id, so both sends carry the same id.
            Message message = StanzaBuilder.buildMessage("repeated-1")
                    .to(JidCreate.entityBareFrom(ME + "@localhost"))
                    .ofType(Message.Type.chat).setBody("are you there").build();
            // A packet that comes twice (a resend) is stored once.
            friend.sendStanza(message);
            friend.sendStanza(message);
            ThreadModel thread = null;
            // Up to 100 rounds of 50 ms, until the thread exists and the home screen shows some
            // text.
            for (int i = 0; i < 100 && (thread == null || StartApp.visibleTexts(home.getWindow().getDecorView()).isEmpty()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                thread = app.getMessageBusiness().findThreadByNumber(FRIEND);
            }
            // An extra 200 ms lets the second copy arrive before the messages are counted.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, thread.getMessages().size());
            assertEquals("are you there", thread.getMessages().get(0).getContent());
            // The display name is the one the app derives for the number; it must be non-empty and
            // shown in the list.
            String name = app.getMessageBusiness().getDisplayName(FRIEND);
            assertTrue(name, name.length() > 0);
            assertTrue(StartApp.visibleTexts(home.getWindow().getDecorView()).contains(name));
        } finally {
            friend.disconnect();
        }
    }

    /** A one-to-one chat's row in the chat list shows the friend's avatar, not an empty circle. */
    @Test
    public void rowOfOneToOneChatShowsFriendAvatar() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn("50934005806");
        HomeActivity home = (HomeActivity) StartApp.open("com.jalrolix.mocha.activity.HomeActivity", "");
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new ThreadListFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect("50934005807");
        try {
            ThreadDetailFragmentTest.sendText(friend, "50934005806", "hello there");
            View name = null;
            // Waits up to 100 × 50 ms for a view showing the friend's display name.
            for (int i = 0; i < 100 && name == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                name = StartApp.findText(home.getWindow().getDecorView(), app.getMessageBusiness().getDisplayName("50934005807"));
            }
            assertNotNull(name);
            View row = name;
            while (row.findViewById(R.id.thread_avatar) == null) row = (View) row.getParent();
            ImageView avatar = row.findViewById(R.id.thread_avatar);
            TextView letters = row.findViewById(R.id.contact_avatar_text);
            assertNotNull(avatar.getDrawable());
            // a number not in the phone book shows its last three digits on the avatar
            assertEquals(View.VISIBLE, letters.getVisibility());
            // "807" is the last three digits of 50934005807.
            assertEquals("807", letters.getText().toString());
        } finally {
            friend.disconnect();
        }
    }
}
