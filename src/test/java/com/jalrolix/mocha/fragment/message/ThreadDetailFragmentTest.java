package com.jalrolix.mocha.fragment.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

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
import org.robolectric.shadows.ShadowLooper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat of a one-to-one thread: a typed text goes to the other number and its answer shows; a
 * picked image reaches the other number with its file.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadDetailFragmentTest {
    private static final String ME = "50936000001";
    private static final String FRIEND = "50936000002";
    // each test signs in its own number: the chat session of an earlier test's app stays open
    private static final String IMAGE_SENDER = "50936000003";
    private static final String IMAGE_FRIEND = "50936000004";
    private static final String FAILED_SENDER = "50936000005";

    public static XMPPTCPConnection connect(String number) throws Exception {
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

    /** Opens the chat screen of a one-to-one thread, as its row in the thread list does. */
    static Activity openChat(ThreadModel thread) throws Exception {
        return StartApp.open("com.jalrolix.mocha.activity.ChatActivity", "id=" + thread.getId() + ",THREAD_IS_GROUP=0");
    }

    /** A friend's own client sends a chat text to the number. */
    static void sendText(XMPPTCPConnection from, String to, String body) throws Exception {
        from.sendStanza(from.getStanzaFactory().buildMessageStanza()
                .to(JidCreate.entityBareFrom(to + "@localhost"))
                .ofType(Message.Type.chat).setBody(body).build());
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
            Activity chat = openChat(thread);
            ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("hello friend");
            chat.findViewById(R.id.person_chat_detail_footer_send).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Message got = (Message) received.poll(5, TimeUnit.SECONDS);
            assertNotNull(got);
            assertEquals("hello friend", got.getBody());

            sendText(friend, ME, "hi back");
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

    /**
     * A photo picked in the chat is uploaded and goes to the friend as an image message whose file
     * id downloads, from the address the URL table gives, the same bytes.
     */
    @Test
    public void pickedImageReachesFriendWithItsFile() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(IMAGE_SENDER);
        XMPPTCPConnection friend = connect(IMAGE_FRIEND);
        try {
            BlockingQueue<Stanza> received = new ArrayBlockingQueue<>(10);
            friend.addAsyncStanzaListener(received::add, s -> s instanceof Message && s.toXML().toString().contains("fileid"));
            ThreadModel thread = app.getMessageBusiness().getOrCreateThread2(IMAGE_FRIEND);
            Activity chat = openChat(thread);
            File photo = new File(app.getCacheDir(), "photo.png");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(30, 90, 160));
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ThreadDetailFragment fragment = (ThreadDetailFragment) ((FragmentActivity) chat).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
            fragment.onPathsSelected(new ArrayList<>(Collections.singletonList(photo.getAbsolutePath())));
            Message got = null;
            for (int i = 0; i < 200 && got == null; i++) {
                runMainTasks();
                got = (Message) received.poll(25, TimeUnit.MILLISECONDS);
            }
            assertNotNull(got);
            Matcher fileId = Pattern.compile("<fileid>([^<]+)</fileid>").matcher(got.toXML().toString());
            assertTrue(got.toXML().toString(), fileId.find());
            // the kind of file, which the receiving app's download reads
            assertTrue(got.toXML().toString().contains("<filetype>image</filetype>"));

            String table = read(new URL(StartApp.servers.api.urlTableAddress()));
            String download = String.format(new JSONObject(table).getString("FILE_DOWNLOAD_URL"), IMAGE_FRIEND,
                    StartApp.servers.accounts.get(IMAGE_FRIEND).token, fileId.group(1));
            assertArrayEquals(Files.readAllBytes(photo.toPath()),
                    read(new URL(StartApp.servers.api.baseUrl() + download)).getBytes(StandardCharsets.ISO_8859_1));
        } finally {
            friend.disconnect();
        }
    }

    /** An image whose upload can't be made (the picked file is gone) is marked failed, not left sending. */
    @Test
    public void imageThatCannotUploadIsMarkedFailed() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(FAILED_SENDER);
        ThreadModel thread = app.getMessageBusiness().getOrCreateThread2(IMAGE_FRIEND);
        Activity chat = openChat(thread);
        ThreadDetailFragment fragment = (ThreadDetailFragment) ((FragmentActivity) chat).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        fragment.onPathsSelected(new ArrayList<>(Collections.singletonList(new File(app.getCacheDir(), "gone.png").getAbsolutePath())));
        runMainTasks();
        ChatMessage image = null;
        for (ChatMessage message : app.getMessageBusiness().loadMessages(thread.getId(), Integer.MAX_VALUE, 20)) {
            if (message.getMessageType() == MessageConstants.MessageType.image) image = message;
        }
        assertNotNull(image);
        assertEquals(2, image.getStatus());
    }

    /**
     * Runs the main looper's due tasks, a bounded number: the list's smooth scroll to the new
     * message asks for a frame after each frame under Robolectric's clock, so idle() would not end.
     */
    private static void runMainTasks() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 50 && !main.isIdle(); i++) main.runOneTask();
    }

    private static String read(URL url) throws Exception {
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
