/*
 * Drives the chat screen end to end against local servers that StartApp starts and signs a number
 * into. Each test opens ChatActivity for a one-to-one thread and acts on its views or on its
 * ThreadDetailFragment. It then checks what a second XMPP client made by connect receives, what
 * the app stores, or what it shows. Work crosses threads: network replies arrive off the main
 * thread, and the app renders or sends them through main-looper tasks. For that reason the tests
 * poll in bounded loops that also run the main looper. For file messages, messagesWith,
 * awaitMessage, field and download run in that order: register a filter, wait for the stanza, pull
 * its file id, then fetch the bytes as the receiver.
 */
package com.jalrolix.mocha.fragment.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.database.dao.ThreadStore;
import app.model.message.MessageConstants;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.helper.DomainConfig;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat of a one-to-one thread: a typed text goes to the other number and its answer shows; a
 * picked image, a file from the chooser and a video of the gallery panel reach the other number
 * with their files; a file name too long for its row is cut in its middle; a draft emptied before
 * leaving is not kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadDetailFragmentTest {
    /**
     * ME and FRIEND serve the first test; FRIEND is also the other party in the long-name and
     * draft tests, which never connect it.
     */
    private static final String ME = "50936000001";
    private static final String FRIEND = "50936000002";
    // each test signs in its own number: the chat session of an earlier test's app stays open
    private static final String IMAGE_SENDER = "50936000003";
    private static final String IMAGE_FRIEND = "50936000004";
    private static final String FAILED_SENDER = "50936000005";
    private static final String FILE_SENDER = "50936000006";
    private static final String VIDEO_SENDER = "50936000007";
    private static final String QUOTE_READER = "50936000008";
    private static final String QUOTE_FRIEND = "50936000009";
    private static final String DRAFT_SENDER = "50936000010";
    private static final String LONG_NAME_SENDER = "50934006200";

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
        // connect() has to come before login(); once both return, the connection can receive
        // stanzas right away.
        connection.connect().login();
        return connection;
    }

    /** Opens the chat screen of a one-to-one thread, as its row in the thread list does. */
    static Activity openChat(ThreadModel thread) throws Exception {
        // StartApp.open takes the extras as one "key=value,key=value" string; THREAD_IS_GROUP=0
        // opens the thread as one-to-one, the way its list row does.
        return StartApp.open("com.jalrolix.mocha.activity.ChatActivity", "id=" + thread.getId() + ",THREAD_IS_GROUP=0");
    }

    /** A friend's own client sends a chat text to the number. */
    public static void sendText(XMPPTCPConnection from, String to, String body) throws Exception {
        // A chat-type message to the number's bare JID on the local server, built with the
        // connection's own stanza factory.
        from.sendStanza(from.getStanzaFactory().buildMessageStanza()
                .to(JidCreate.entityBareFrom(to + "@localhost"))
                .ofType(Message.Type.chat).setBody(body).build());
    }

    @Test
    public void typedTextGoesOutAndAnswerShows() throws Exception {
        // Under Robolectric the runtime application is the app's ApplicationController; the
        // servers start before sign-in so the signed-in session can reach them.
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        XMPPTCPConnection friend = connect(FRIEND);
        try {
            BlockingQueue<Stanza> received = new ArrayBlockingQueue<>(10);
            // The listener is added before anything is sent, so an early message can't be missed;
            // stanzas without a body are not queued.
            friend.addAsyncStanzaListener(received::add, s -> s instanceof Message && ((Message) s).getBody() != null);
            ThreadModel thread = app.getMessageBusiness().getOrCreateThread(FRIEND);
            Activity chat = openChat(thread);
            ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("hello friend");
            chat.findViewById(R.id.person_chat_detail_footer_send).performClick();
            // Runs the main-thread work the send click posted; the poll then waits up to 5 s for
            // the stanza on the friend's listener thread.
            shadowOf(Looper.getMainLooper()).idle();
            Message got = (Message) received.poll(5, TimeUnit.SECONDS);
            assertNotNull(got);
            assertEquals("hello friend", got.getBody());

            sendText(friend, ME, "hi back");
            // Up to 100 rounds of 50 ms (about 5 s), idling the main looper each round so the
            // incoming message the app posts there gets rendered.
            for (int i = 0; i < 100 && !StartApp.visibleTexts(chat.getWindow().getDecorView()).contains("hi back"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(StartApp.visibleTexts(chat.getWindow().getDecorView()).contains("hi back"));
            boolean stored = false;
            // Reads the thread's stored messages back; |= keeps the flag true once a received
            // message with the answer's text has been seen.
            for (ChatMessage message : app.getMessageBusiness().loadMessages(thread.getId(), Integer.MAX_VALUE, 20)) {
                stored |= "hi back".equals(message.getContent())
                        && message.getDirection() == MessageConstants.MessageDirection.received;
            }
            assertTrue(stored);
        } finally {
            friend.disconnect();
        }
    }

    /** A contact picked to share shows in the sent bubble at the chat's text size, as a sent text does. */
    @Test
    public void sharedContactShowsAtChatTextSize() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        // Its own numbers, apart from the constants, so its session doesn't collide with another
        // test's.
        StartApp.signIn("50934005803");
        ThreadModel thread = app.getMessageBusiness().getOrCreateThread("50934005804");
        Activity chat = openChat(thread);
        ((ChatActivity) chat).chooseContact();
        Intent picked = new Intent().putExtra("contact_name", "Ada Palmer").putExtra("contact_number", "50934005805");
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, picked);
        // runMainTasks, not idle(): after a send the list's scroll keeps asking for frames (see
        // runMainTasks).
        runMainTasks();
        ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("see this");
        chat.findViewById(R.id.person_chat_detail_footer_send).performClick();
        runMainTasks();
        View root = chat.getWindow().getDecorView();
        TextView name = (TextView) StartApp.findText(root, "Ada Palmer");
        TextView text = (TextView) StartApp.findText(root, "see this");
        assertNotNull(name);
        assertNotNull(text);
        // Text sizes are in pixels; a difference under half a pixel counts as equal.
        assertEquals(text.getTextSize(), name.getTextSize(), 0.5f);
    }

    /** A received text with a quote mark before a closing bracket shows as it was written. */
    @Test
    public void quotedWordBeforeBracketShowsAsWritten() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(QUOTE_READER);
        XMPPTCPConnection friend = connect(QUOTE_FRIEND);
        try {
            Activity chat = openChat(app.getMessageBusiness().getOrCreateThread(QUOTE_FRIEND));
            // The quote mark sits right before the closing bracket, and the whole string must
            // appear unchanged on screen.
            String text = "(meet at \"Harbour\")";
            sendText(friend, QUOTE_READER, text);
            for (int i = 0; i < 100 && !StartApp.visibleTexts(chat.getWindow().getDecorView()).contains(text); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(StartApp.visibleTexts(chat.getWindow().getDecorView()).contains(text));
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
            // Only messages whose XML contains "fileid" are queued, so a plain text the app sends
            // first can't be taken for the file message.
            BlockingQueue<Stanza> received = messagesWith(friend, "fileid");
            ThreadModel thread = app.getMessageBusiness().getOrCreateThread(IMAGE_FRIEND);
            Activity chat = openChat(thread);
            // A real 40×30 PNG is written to the cache, so the upload reads actual bytes that can
            // be compared byte for byte after download.
            File photo = new File(app.getCacheDir(), "photo.png");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(30, 90, 160));
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ThreadDetailFragment fragment = (ThreadDetailFragment) ((FragmentActivity) chat).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
            // Calls the fragment's picker callback directly with one path, skipping the picker UI.
            fragment.onPathsSelected(new ArrayList<>(Collections.singletonList(photo.getAbsolutePath())));
            String got = awaitMessage(received);
            // the kind of file, which the receiving app's download reads
            assertTrue(got, got.contains("<filetype>image</filetype>"));
            // The file id is taken from the received XML and downloaded as the receiving number;
            // the bytes must equal the file on disk.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), download(IMAGE_FRIEND, field(got, "fileid")));
        } finally {
            friend.disconnect();
        }
    }

    /**
     * A file picked in the chooser of the chat's attach button (a content uri) goes to the friend
     * as a file message under its name, and its file id downloads the same bytes.
     */
    @Test
    public void fileFromChooserReachesFriend() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(FILE_SENDER);
        // IMAGE_FRIEND receives again; only the signed-in sender differs from the image test.
        XMPPTCPConnection friend = connect(IMAGE_FRIEND);
        try {
            BlockingQueue<Stanza> received = messagesWith(friend, "fileid");
            Activity chat = openChat(app.getMessageBusiness().getOrCreateThread(IMAGE_FRIEND));
            // the document the chooser hands back: a content uri of another app
            byte[] minutes = "%PDF-1.4 minutes of the meeting".getBytes(StandardCharsets.ISO_8859_1);
            Uri picked = Uri.parse("content://documents.test/minutes");
            // The app reads the name and size from these columns; serve answers the authority's
            // query with them, and registerInputStream supplies the content itself.
            MatrixCursor about = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            about.addRow(new Object[]{"minutes.pdf", minutes.length});
            serve(picked.getAuthority(), "application/pdf", about);
            shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(minutes));
            chat.getWindow().getDecorView().findViewById(R.id.message_menu_attach).performClick();
            // The attach click starts the chooser for a result; replying with the picked uri
            // stands for the user choosing that document.
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(picked));
            String got = awaitMessage(received);
            // The file subtype and the display name from the provider's row must both be in the
            // sent stanza.
            assertTrue(got, got.contains("subtype='file'") && got.contains("<filename>minutes.pdf</filename>"));
            assertArrayEquals(minutes, download(IMAGE_FRIEND, field(got, "fileid")));
        } finally {
            friend.disconnect();
        }
    }

    /** A file name too long for the two lines of its row is cut in its middle: its extension shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longFileNameKeepsItsExtensionInView() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // No servers are started here: the test only lays out the file row and never waits for a
        // send to finish.
        StartApp.signIn(LONG_NAME_SENDER);
        Activity chat = openChat(app.getMessageBusiness().getOrCreateThread(FRIEND));
        // 7 + 45 × 12 + 4 = 551 characters, far more than two lines of a row can hold.
        String name = "minutes" + " of the meeting about the plans for next year".repeat(12) + ".pdf";
        Uri picked = Uri.parse("content://documents.test/minutes");
        MatrixCursor about = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // The size of 3 matches the 3 bytes registered for the uri below.
        about.addRow(new Object[]{name, 3});
        serve(picked.getAuthority(), "application/pdf", about);
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[3]));
        chat.findViewById(R.id.message_menu_attach).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        // The file row is built asynchronously; waits up to 100 × 25 ms for its name view to
        // exist.
        for (int i = 0; i < 100 && chat.findViewById(R.id.message_file_name) == null; i++) {
            Thread.sleep(25);
            runMainTasks();
        }
        TextView shown = chat.findViewById(R.id.message_file_name);
        String text = shown.getText().toString();
        // Keeping both the start and the ".pdf" end while being shorter than the full name means
        // characters were removed from the middle.
        assertTrue(text, text.startsWith("minutes") && text.endsWith(".pdf") && text.length() < name.length());
        // The last line ends at the text's full length, so the shortened text is laid out
        // completely and nothing further is cut off at the end.
        assertEquals(text.length(), shown.getLayout().getLineEnd(shown.getLayout().getLineCount() - 1));
        assertTrue(shown.getLayout().getLineCount() <= 2);
    }

    /**
     * A video tapped in the chat's gallery panel goes to the friend as a video message under its
     * own name, and its file id downloads the same bytes; the video stays on the phone.
     */
    @Test
    public void galleryVideoReachesFriendAsVideo() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(VIDEO_SENDER);
        XMPPTCPConnection friend = connect(IMAGE_FRIEND);
        try {
            BlockingQueue<Stanza> received = messagesWith(friend, "fileid");
            File clip = new File(app.getCacheDir(), "harbour.mp4");
            // The bytes are not a real video; only the transfer and the name are checked.
            Files.write(clip.toPath(), "not really a film, but bytes".getBytes(StandardCharsets.ISO_8859_1));
            // the phone's media store lists the one video
            MatrixCursor videos = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION});
            // One row: id 7, the file's path, its size and a duration of 3000 ms; serve hands this
            // same cursor to every media-store query.
            videos.addRow(new Object[]{7, clip.getAbsolutePath(), clip.length(), 3000L});
            serve(MediaStore.AUTHORITY, "video/mp4", videos);
            Activity chat = openChat(app.getMessageBusiness().getOrCreateThread(IMAGE_FRIEND));
            // The footer image button opens the gallery panel, whose grid lists the media store's
            // rows.
            chat.findViewById(R.id.person_chat_detail_footer_image).performClick();
            runMainTasks();
            GridView grid = chat.findViewById(R.id.media_preview_grid);
            // The adapter builds the first cell's view, and the click goes to position 0 with id
            // 0.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            String got = awaitMessage(received);
            assertTrue(got, got.contains("subtype='shareVideo'") && got.contains("<filename>harbour.mp4</filename>"));
            assertArrayEquals(Files.readAllBytes(clip.toPath()), download(IMAGE_FRIEND, field(got, "fileid")));
            // Sending must leave the original file in place.
            assertTrue(clip.exists());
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
        ThreadModel thread = app.getMessageBusiness().getOrCreateThread(IMAGE_FRIEND);
        Activity chat = openChat(thread);
        ThreadDetailFragment fragment = (ThreadDetailFragment) ((FragmentActivity) chat).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The path names a file that is never created, so the upload has nothing to read.
        fragment.onPathsSelected(new ArrayList<>(Collections.singletonList(new File(app.getCacheDir(), "gone.png").getAbsolutePath())));
        runMainTasks();
        ChatMessage image = null;
        // The last image message in the loaded list is the one checked.
        for (ChatMessage message : app.getMessageBusiness().loadMessages(thread.getId(), Integer.MAX_VALUE, 20)) {
            if (message.getMessageType() == MessageConstants.MessageType.image) image = message;
        }
        assertNotNull(image);
        // The status is read only after runMainTasks, so the upload's outcome must already be
        // recorded in the stored message.
        assertEquals(2, image.getStatus());
    }

    /**
     * A received video deleted from the chat while it downloads: its download stops, and the video
     * does not come back on the phone when the rest of its bytes arrive.
     */
    @Test
    public void deletedVideoStopsItsDownload() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn("50934005101");
        // the file server sends the first bytes of the video, then the rest when let go
        CountDownLatch started = new CountDownLatch(1), letGo = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port; the real one is read back for the file
        // domain.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/clip.mp4", exchange -> {
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                // The declared length of 20000 is 100 + 19900, so the client keeps waiting for the
                // held-back bytes.
                exchange.sendResponseHeaders(200, 20000);
                out.write(new byte[100]);
                out.flush();
                started.countDown();
                // The wait is bounded at 5 s, so the handler thread can't block forever.
                letGo.await(5, TimeUnit.SECONDS);
                out.write(new byte[19900]);
            } catch (Exception e) {
                // the app hung up
            }
        });
        files.start();
        // The path where a finished download would land; it is deleted first so only this test's
        // download could make it exist.
        File video = new File(AppConstants.StoragePaths.ROOT_PATH + "/Mocha Videos/harbour.mp4");
        video.delete();
        try {
            ThreadModel thread = app.getMessageBusiness().getOrCreateThread("50934005102");
            // A received video message is built by hand and put into both the database and the
            // in-memory thread, so the opened chat holds it.
            ChatMessage clip = new ChatMessage(0, MessageConstants.MessageType.shareVideo);
            clip.setDirection(MessageConstants.MessageDirection.received);
            clip.setThreadId(thread.getId());
            clip.setSender("50934005102");
            clip.setPacketId("clip-50934005102");
            clip.setTime(System.currentTimeMillis());
            clip.setContent("harbour.mp4");
            clip.setFileName("harbour.mp4");
            clip.setFileType("sharevideov2");
            clip.setServerId("clip1");
            // The media link is a path that the app joins to the file domain set below; it matches
            // the server's "/clip.mp4" context.
            clip.setMediaLink("/clip.mp4");
            app.getMessageBusiness().insertMessage(thread, clip);
            app.getMessageBusiness().insertNewMessageToMemory(thread, clip);
            ThreadDetailFragment fragment = (ThreadDetailFragment) ((FragmentActivity) openChat(thread))
                    .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // The file domain is set after the chat opens and before the retry, so the download
            // goes to the local HttpServer; finally restores it.
            DomainConfig.getInstance(app).setFileV1Domain("http://127.0.0.1:" + files.getAddress().getPort());
            // onItemRetry starts the download; the server then pauses after its first bytes.
            fragment.onItemRetry(clip);
            assertTrue(started.await(5, TimeUnit.SECONDS));
            // The item action runs while the download is paused partway; 115 is passed as given,
            // with no view.
            fragment.onViewItemAction(null, clip, 115);
            letGo.countDown();
            // Waits up to 40 × 50 ms for the file; the loop stops early if it appears, and the
            // assertion then fails.
            for (int i = 0; i < 40 && !video.exists(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(video.exists());
        } finally {
            // Opening letGo again here frees the server thread if the test failed before it was
            // opened; stop(0) stops the server at once.
            letGo.countDown();
            files.stop(0);
            // The file domain goes back to the API server, which the other tests' downloads use.
            DomainConfig.getInstance(app).setFileV1Domain(StartApp.servers.api.baseUrl());
        }
    }

    /** "@" typed after a touch on the message list (a scroll) still opens the typing suggestions. */
    @Test
    public void atTypedAfterTouchingListShowsSuggestions() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn("50934005103");
        Activity chat = openChat(app.getMessageBusiness().getOrCreateThread("50934005104"));
        ListView list = chat.findViewById(R.id.person_chat_detail_content);
        // A tap 10 px from the left and 5 px above the list's bottom, with down and up 50 ms
        // apart.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, list.getHeight() - 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, list.getHeight() - 5, 0));
        ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("@");
        shadowOf(Looper.getMainLooper()).idle();
        // The typing-suggestion panel must be visible after "@" even though the list had the
        // touch.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_detail_typing_manager).getVisibility());
    }

    /** A draft that the user empties before leaving the chat is not kept. */
    @Test
    public void clearedDraftIsNotKept() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(DRAFT_SENDER);
        ThreadModel thread = app.getMessageBusiness().getOrCreateThread(FRIEND);
        // Built directly, not through StartApp.open, because the ActivityController drives pause,
        // stop and destroy, where the draft is saved.
        Intent intent = new Intent(app, ChatActivity.class).putExtra("id", thread.getId()).putExtra("THREAD_IS_GROUP", 0);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ((EditText) chat.get().findViewById(R.id.person_chat_detail_input_text)).setText("see you at noon");
        chat.pause().stop().destroy();
        assertEquals("see you at noon", storedDraft(app, thread.getId()));

        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        EditText input = chat.get().findViewById(R.id.person_chat_detail_input_text);
        // The draft may come back asynchronously; waits up to 100 × 20 ms for the field to fill.
        for (int i = 0; i < 100 && input.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("see you at noon", input.getText().toString());
        input.setText("");
        chat.pause().stop().destroy();
        // Emptied before leaving, the stored draft must be "", not the earlier text.
        assertEquals("", storedDraft(app, thread.getId()));
    }

    /** The thread's draft as stored, which a restarted app reads. */
    private static String storedDraft(ApplicationController app, int threadId) {
        // Reads the thread store, not the in-memory threads; gives null if no stored thread has
        // the id.
        for (ThreadModel stored : ThreadStore.getInstance(app).getAllThreads()) {
            if (stored.getId() == threadId) return stored.getDraftMessage();
        }
        return null;
    }

    /**
     * Runs the main looper's due tasks, a bounded number: the list's smooth scroll to the new
     * message asks for a frame after each frame under Robolectric's clock, so idle() would not end.
     */
    private static void runMainTasks() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // At most 50 tasks; stops early once the looper has nothing due.
        for (int i = 0; i < 50 && !main.isIdle(); i++) main.runOneTask();
    }

    /** Another app's content provider: every query of the authority gets the rows, every uri the type. */
    private static void serve(String authority, String type, Cursor rows) {
        // Installs the provider on Robolectric's content resolver for the authority; query ignores
        // all its arguments and returns the same cursor object every time.
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
            @Override public String getType(Uri uri) { return type; }
            // Insert, delete and update change nothing and report nothing done.
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
        });
    }

    /** The first message the friend receives, as XML, while the chat's tasks run. */
    /** The messages the friend receives whose XML holds the text. */
    static BlockingQueue<Stanza> messagesWith(XMPPTCPConnection friend, String text) {
        // Holds up to 10 stanzas, added from the connection's listener thread.
        BlockingQueue<Stanza> received = new ArrayBlockingQueue<>(10);
        // The match is on the whole XML, so the text can be an element name such as "fileid", not
        // only body text.
        friend.addAsyncStanzaListener(received::add, s -> s instanceof Message && s.toXML().toString().contains(text));
        return received;
    }

    /**
     * Up to 200 rounds: each runs due main tasks, because the app's send work goes through the
     * main looper, then polls for 25 ms (about 5 s of polling in all).
     */
    private static String awaitMessage(BlockingQueue<Stanza> received) throws Exception {
        Stanza got = null;
        for (int i = 0; i < 200 && got == null; i++) {
            runMainTasks();
            got = received.poll(25, TimeUnit.MILLISECONDS);
        }
        assertNotNull(got);
        return got.toXML().toString();
    }

    /**
     * Returns the text between the first <name> and </name> that holds no "<", for example "abc"
     * from "<fileid>abc</fileid>"; it fails the test with the XML when there is none.
     */
    private static String field(String xml, String name) {
        Matcher value = Pattern.compile("<" + name + ">([^<]+)</" + name + ">").matcher(xml);
        assertTrue(xml, value.find());
        return value.group(1);
    }

    /** The bytes the number downloads for the file id, from the address the URL table gives. */
    private static byte[] download(String number, String fileId) throws Exception {
        // The URL table is JSON; FILE_DOWNLOAD_URL is a format pattern that is filled with the
        // number, its token and the file id, in that order.
        String table = read(new URL(StartApp.servers.api.urlTableAddress()));
        String path = String.format(new JSONObject(table).getString("FILE_DOWNLOAD_URL"), number,
                StartApp.servers.accounts.get(number).token, fileId);
        // The filled path is relative to the API base URL; the ISO_8859_1 string is turned back
        // into the exact bytes served.
        return read(new URL(StartApp.servers.api.baseUrl() + path)).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String read(URL url) throws Exception {
        try (java.io.InputStream in = url.openStream()) {
            // Decoding as ISO_8859_1 maps each byte to one character, so getBytes with the same
            // charset restores the bytes unchanged.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
