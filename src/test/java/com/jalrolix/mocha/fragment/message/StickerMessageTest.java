package com.jalrolix.mocha.fragment.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The thread screen's sticker panel: a local sticker picked twice goes to the friend as a sticker
 * message; a text sent with the panel open goes out; a collection downloaded from the sticker
 * store shows in the panel and its sticker goes out; a store download that ends while the user is
 * in another app is shown on return.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerMessageTest {
    private static final String ME = "50936000021";
    private static final String FRIEND = "50936000022";

    @Test
    public void stickerFromPanelGoesOut() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect(FRIEND);
        try {
            BlockingQueue<Stanza> received = ThreadDetailFragmentTest.messagesWith(friend, "stickerid");
            ThreadModel thread = app.getMessageBusiness().getOrCreateThread(FRIEND);
            Activity chat = ThreadDetailFragmentTest.openChat(thread);
            chat.findViewById(R.id.person_chat_detail_footer_emoticon).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager pager = find(chat.findViewById(R.id.include_voice_sticker), ViewPager.class);
            assertNotNull(pager);
            pager.setCurrentItem(1, false);
            shadowOf(Looper.getMainLooper()).idle();
            GridView grid = null;
            // the page shown (the recent stickers' page beside it may hold some from before)
            for (int i = 0; i < pager.getChildCount() && grid == null; i++) {
                if (pager.getChildAt(i) instanceof GridView && pager.getChildAt(i).getLeft() == pager.getScrollX()) grid = (GridView) pager.getChildAt(i);
            }
            assertNotNull(grid);
            View first = grid.getAdapter().getView(0, null, grid);
            first.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            first.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Message got = (Message) received.poll(5, TimeUnit.SECONDS);
            assertNotNull(got);
            // the local set (the panel's second page) is collection -1
            assertTrue(got.toXML().toString().contains("<collectionid>-1</collectionid>"));
            assertEquals(FRIEND, got.getTo().getLocalpartOrNull().toString());
        } finally {
            friend.disconnect();
        }
    }

    /** A text typed and sent while the sticker panel is open goes out, and the panel stays. */
    @Test
    public void textSentWithPanelOpen() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect(FRIEND);
        try {
            BlockingQueue<Stanza> received = new ArrayBlockingQueue<>(10);
            friend.addAsyncStanzaListener(received::add, s -> s instanceof Message && ((Message) s).getBody() != null);
            ThreadModel thread = app.getMessageBusiness().getOrCreateThread(FRIEND);
            Activity chat = ThreadDetailFragmentTest.openChat(thread);
            chat.findViewById(R.id.person_chat_detail_footer_emoticon).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) chat.findViewById(R.id.person_chat_detail_input_text)).setText("with stickers open");
            chat.findViewById(R.id.person_chat_detail_footer_send).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Message got = (Message) received.poll(5, TimeUnit.SECONDS);
            assertNotNull(got);
            assertEquals("with stickers open", got.getBody());
            assertEquals(View.VISIBLE, chat.findViewById(R.id.include_voice_sticker).getVisibility());
        } finally {
            friend.disconnect();
        }
    }

    /**
     * The store, opened from the panel's last tab, lists the stand-in's collections; one is
     * downloaded, and back in the chat its stickers are a tab of the panel and one goes out.
     */
    @Test
    public void collectionDownloadedFromStoreAndSent() throws Exception {
        // the device's storage, where the collections are kept
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        XMPPTCPConnection friend = ThreadDetailFragmentTest.connect(FRIEND);
        try {
            BlockingQueue<Stanza> received = ThreadDetailFragmentTest.messagesWith(friend, "stickerid");
            ThreadModel thread = app.getMessageBusiness().getOrCreateThread(FRIEND);
            Activity chat = ThreadDetailFragmentTest.openChat(thread);
            // The first visit asks the store for its list; the next one shows it.
            StickerActivity store = openStore(chat);
            for (int i = 0; i < 200 && app.getStickerManager().getCollectionsToDownload().isEmpty(); i++) MessageActionsTest.step();
            store.finish();
            store = openStore(chat);
            View name = null;
            for (int i = 0; i < 200 && name == null; i++) {
                MessageActionsTest.step();
                name = StartApp.findText(store.findViewById(R.id.all_sticker_store), "Sunny faces");
            }
            assertNotNull(name);
            while (!(name.getParent() instanceof ListView)) name = (View) name.getParent();
            name.findViewById(R.id.sticker_store_action).performClick();
            StickerCollection sunny = null;
            for (int i = 0; i < 300 && (sunny == null || !sunny.isDownloaded()); i++) {
                MessageActionsTest.step();
                sunny = app.getStickerManager().getCollectionByServerId(1001);
            }
            assertEquals(app.getString(R.string.sticker_download_done), ShadowToast.getTextOfLatestToast());
            assertTrue(sunny.isDownloaded());

            // Back in the chat: the collection's tab follows the three fixed ones.
            chat = ThreadDetailFragmentTest.openChat(thread);
            chat.findViewById(R.id.person_chat_detail_footer_emoticon).performClick();
            MessageActionsTest.step();
            ViewPager pager = find(chat.findViewById(R.id.include_voice_sticker), ViewPager.class);
            pager.setCurrentItem(3, false);
            MessageActionsTest.step();
            GridView grid = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i) instanceof GridView && ((GridView) pager.getChildAt(i)).getCount() == 4) grid = (GridView) pager.getChildAt(i);
            }
            // the stand-in's stickers have no sound file: the player can't open it, as on a device
            ShadowMediaPlayer.addException(DataSource.toDataSource(AppConstants.StoragePaths.ROOT_PATH + "/.Sticker/1001/1.mp3"),
                    new IOException("no such file"));
            assertNotNull(grid);
            View first = grid.getAdapter().getView(0, null, grid);
            first.performClick();
            MessageActionsTest.step();
            first.performClick();
            MessageActionsTest.step();
            Message got = (Message) received.poll(5, TimeUnit.SECONDS);
            assertNotNull(got);
            assertTrue(got.toXML().toString().contains("<collectionid>1001</collectionid>"));
        } finally {
            friend.disconnect();
        }
    }

    /**
     * The user goes to another app while a collection downloads from the store; back in the
     * store, the download's dialog is gone and its end is told.
     */
    @Test
    public void storeDownloadEndedWhileAwayIsShownOnReturn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(ME);
        // the panel's store button starts the store with a plain intent; the first visit asks for its list
        StickerActivity first = Robolectric.buildActivity(StickerActivity.class, new Intent(app, StickerActivity.class)).setup().get();
        for (int i = 0; i < 200 && app.getStickerManager().getCollectionsToDownload().isEmpty(); i++) MessageActionsTest.step();
        first.finish();
        ActivityController<StickerActivity> store = Robolectric.buildActivity(StickerActivity.class, new Intent(app, StickerActivity.class)).setup();
        View name = null;
        for (int i = 0; i < 200 && name == null; i++) {
            MessageActionsTest.step();
            name = StartApp.findText(store.get().findViewById(R.id.all_sticker_store), "Sea shapes");
        }
        assertNotNull(name);
        while (!(name.getParent() instanceof ListView)) name = (View) name.getParent();
        name.findViewById(R.id.sticker_store_action).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        store.pause().stop();
        StickerCollection sea = null;
        for (int i = 0; i < 300 && (sea == null || !sea.isDownloaded()); i++) {
            MessageActionsTest.step();
            sea = app.getStickerManager().getCollectionByServerId(1002);
        }
        assertTrue(sea.isDownloaded());
        store.start().resume();
        MessageActionsTest.step();
        assertFalse(progress.isShowing());
        assertEquals(app.getString(R.string.sticker_download_done), ShadowToast.getTextOfLatestToast());
    }

    /** The panel's last tab, the store's: its button opens the sticker store. */
    private static StickerActivity openStore(Activity chat) throws InterruptedException {
        if (chat.findViewById(R.id.include_voice_sticker).getVisibility() != View.VISIBLE) {
            chat.findViewById(R.id.person_chat_detail_footer_emoticon).performClick();
        }
        MessageActionsTest.step();
        ViewPager pager = find(chat.findViewById(R.id.include_voice_sticker), ViewPager.class);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        MessageActionsTest.step();
        View open = StartApp.findText(pager, chat.getString(R.string.sticker_keyboard_store));
        assertNotNull(open);
        open.performClick();
        return GroupChatTest.next(chat, StickerActivity.class);
    }

    private static <T> T find(View view, Class<T> type) {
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
