package com.jalrolix.mocha.fragment.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import app.api.response.ApiResponse;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A group made from the app: its thread opens, a typed text reaches the member, the member's answer shows. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    private static final String ME = "50936000011";
    private static final String FRIEND = "50936000012";

    @Test
    public void createdGroupCarriesMessagesBothWays() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect(FRIEND);
        try {
            BlockingQueue<Stanza> received = new ArrayBlockingQueue<>(10);
            friend.addAsyncStanzaListener(received::add, s -> s instanceof Message && ((Message) s).getBody() != null);
            for (int i = 0; i < 100 && !app.getAuthManager().isAuthenticated(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ApiResponse created = app.getMessageBusiness().createGroup("Team", new ArrayList<>(Collections.singletonList(FRIEND)));
            assertEquals(200, created.getStatusCode());
            ThreadModel group = null;
            for (ThreadModel thread : app.getMessageBusiness().getThreads()) {
                if ("Team".equals(thread.getName())) group = thread;
            }
            assertNotNull(group);
            assertEquals(1, group.getThreadType());
            assertTrue(group.getPhoneNumbers().contains(FRIEND));

            Activity chat = StartApp.open("com.jalrolix.mocha.activity.ChatActivity",
                    "id=" + group.getId() + ",THREAD_IS_GROUP=1");
            ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("hello team");
            chat.findViewById(R.id.person_chat_detail_footer_send).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Message got = (Message) received.poll(5, TimeUnit.SECONDS);
            assertNotNull(got);
            assertEquals("hello team", got.getBody());
            assertEquals(Message.Type.groupchat, got.getType());
            String groupJid = got.getFrom().asBareJid().toString();

            Message answer = friend.getStanzaFactory().buildMessageStanza()
                    .to(JidCreate.entityBareFrom(groupJid)).ofType(Message.Type.groupchat).setBody("hi all").build();
            friend.sendStanza(answer);
            for (int i = 0; i < 100 && !StartApp.visibleTexts(chat.getWindow().getDecorView()).contains("hi all"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(StartApp.visibleTexts(chat.getWindow().getDecorView()).contains("hi all"));
        } finally {
            friend.disconnect();
        }
    }
}
