package com.jalrolix.mocha.fragment.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import app.model.message.MessageConstants;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The chat of a one-to-one thread: a typed text goes to the other number; its answer shows. */
@RunWith(RobolectricTestRunner.class)
public class ThreadDetailFragmentTest {
    private static final String ME = "50936000001";
    private static final String FRIEND = "50936000002";

    static XMPPTCPConnection connect(String number) throws Exception {
        String token = StartApp.servers.accounts.createAccount(number).token;
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost")
                .setHostAddress(InetAddress.getLoopbackAddress())
                .setPort(StartApp.servers.chat.getPort())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(number, token)
                .setResource("app")
                .build());
        connection.connect().login();
        return connection;
    }

    @Test
    public void typedTextGoesOutAndAnswerShows() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        XMPPTCPConnection friend = connect(FRIEND);
        try {
            BlockingQueue<Stanza> received = new ArrayBlockingQueue<>(10);
            friend.addAsyncStanzaListener(received::add, s -> s instanceof Message && ((Message) s).getBody() != null);
            ThreadModel thread = app.getMessageBusiness().getOrCreateThread2(FRIEND);
            Activity chat = StartApp.open("com.jalrolix.mocha.activity.ChatActivity",
                    "id=" + thread.getId() + ",THREAD_IS_GROUP=0");
            ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("hello friend");
            chat.findViewById(R.id.person_chat_detail_footer_send).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Message got = (Message) received.poll(5, TimeUnit.SECONDS);
            assertNotNull(got);
            assertEquals("hello friend", got.getBody());

            friend.sendStanza(friend.getStanzaFactory().buildMessageStanza()
                    .to(JidCreate.entityBareFrom(ME + "@localhost"))
                    .ofType(Message.Type.chat).setBody("hi back").build());
            for (int i = 0; i < 100 && !StartApp.visibleTexts(chat.getWindow().getDecorView()).contains("hi back"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(StartApp.visibleTexts(chat.getWindow().getDecorView()).contains("hi back"));
            boolean stored = false;
            for (ChatMessage message : app.getMessageBusiness().loadMessages(thread.getId(), Integer.MAX_VALUE, 20)) {
                stored |= "hi back".equals(message.getContent())
                        && message.getDirection() == MessageConstants.MessageDirection.received;
            }
            assertTrue(stored);
        } finally {
            friend.disconnect();
        }
    }
}
