package com.jalrolix.mocha.fragment.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A local sticker picked twice in the thread screen's sticker panel goes to the friend as a sticker message. */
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
            BlockingQueue<Stanza> received = new ArrayBlockingQueue<>(10);
            friend.addAsyncStanzaListener(received::add, s -> s instanceof Message
                    && s.toXML().toString().contains("stickerid"));
            ThreadModel thread = app.getMessageBusiness().getOrCreateThread2(FRIEND);
            Activity chat = StartApp.open("com.jalrolix.mocha.activity.ChatActivity",
                    "id=" + thread.getId() + ",THREAD_IS_GROUP=0");
            chat.findViewById(R.id.person_chat_detail_footer_emoticon).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager pager = find(chat.findViewById(R.id.include_voice_sticker), ViewPager.class);
            assertNotNull(pager);
            pager.setCurrentItem(1, false);
            shadowOf(Looper.getMainLooper()).idle();
            GridView grid = null;
            for (int i = 0; i < pager.getChildCount() && grid == null; i++) {
                if (pager.getChildAt(i) instanceof GridView && ((GridView) pager.getChildAt(i)).getCount() > 0) grid = (GridView) pager.getChildAt(i);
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
