/*
 * Runs three flows through the OnMedia screens: posting a status from the write screen, commenting
 * on and liking it from the comment screen, and liking it from the hot tab opened by deep link.
 * Each result is confirmed by loading the feed from the server with WSOnMedia, not from what the
 * screen shows. waitFor drives the main looper while it polls.
 */
package app.onmedia.hot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.home.HomeTab;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The OnMedia feed against the stand-in social service: post a status, then comment and like it. */
@RunWith(RobolectricTestRunner.class)
public class OnMediaFeedTest {
    /**
     * Each test signs in with its own account and expects its own post at the top of the feed it
     * loads.
     */
    private static final String NUMBER = "50934100001";
    private static final String NUMBER2 = "50934100002";
    private static final String NUMBER3 = "50934100003";

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Runs up to 100 rounds, each a 50 ms sleep plus 50 ms of looper time. It returns quietly
        // on timeout and leaves the assertions to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** The signed-in user's feed, as the hot tab loads its first page. */
    private static ArrayList<FeedModelOnMedia> loadFeed() throws Exception {
        // The success callback stores the reply, and the error callback does nothing, so a failed
        // request leaves the reply empty.
        AtomicReference<RestAllFeedsModel> reply = new AtomicReference<>();
        new WSOnMedia((ApplicationController) RuntimeEnvironment.getApplication())
                .getFeedOnMedia("", 0, reply::set, error -> { });
        waitFor(() -> reply.get() != null);
        // Only a 200 reply counts as a loaded feed.
        assertEquals(200, reply.get().getCode());
        return reply.get().getData();
    }

    private static Activity postStatus(String text) throws Exception {
        // type_fragment=10 opens the screen that holds the status editor and the Post button used
        // below.
        Activity activity = StartApp.open(OnMediaActivityNew.class.getName(), "type_fragment=10");
        ((EditText) activity.findViewById(R.id.edt_write_status)).setText(text);
        // Idles so the screen takes in the typed text before Post is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tvPost).performClick();
        // The screen finishes once posting is done. This wait does not fail on timeout, so callers
        // check isFinishing themselves.
        waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void postedStatusReachesTheFeed() throws Exception {
        StartApp.startServers(RuntimeEnvironment.getApplication());
        StartApp.signIn(NUMBER);
        assertTrue(postStatus("Hello feed").isFinishing());
        // The test takes the first feed item to be the status it just posted.
        FeedModelOnMedia top = loadFeed().get(0);
        assertEquals("Hello feed", top.getFeedContent().getContentStatus());
    }

    @Test
    public void commentAndLikeFromTheCommentScreen() throws Exception {
        StartApp.startServers(RuntimeEnvironment.getApplication());
        StartApp.signIn(NUMBER2);
        postStatus("Comment me");
        FeedModelOnMedia feed = loadFeed().get(0);
        // type_fragment 9, with the feed, its URL, its row id and the preview flag, builds the
        // comment screen straight from an intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnMediaActivityNew.class)
                .putExtra("type_fragment", 9).putExtra("data", feed.getFeedContent().getUrl())
                .putExtra("feeds_data", feed).putExtra("show_preview", true)
                .putExtra("row_id", feed.getBase64RowId());
        Activity activity = Robolectric.buildActivity(OnMediaActivityNew.class, intent).setup().get();
        // Idles so the screen finishes its start-up work before the test types.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.person_chat_detail_input_text)).setText("Nice one");
        activity.findViewById(R.id.person_chat_detail_send_reeng_text).performClick();
        activity.findViewById(R.id.img_like_content_ab).performClick();
        // The new comment shows on the screen at once, before the server is checked.
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("Nice one"));
        AtomicReference<FeedModelOnMedia> after = new AtomicReference<>();
        // Reloads the feed each round until the server has both the comment and the like. Checked
        // exceptions are wrapped because the supplier cannot throw them.
        waitFor(() -> {
            try {
                after.set(loadFeed().get(0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return after.get().getFeedContent().getCountComment() == 1 && after.get().getIsLike() == 1;
        });
        assertEquals(1, after.get().getFeedContent().getCountComment());
        assertEquals(1, after.get().getFeedContent().getCountLike());
        assertEquals(1, after.get().getIsLike());
    }

    @Test
    public void hotTabShowsPostedFeedsAndLikeReachesServer() throws Exception {
        StartApp.startServers(RuntimeEnvironment.getApplication());
        StartApp.signIn(NUMBER3);
        BaseSlidingFragmentActivity poster = (BaseSlidingFragmentActivity) postStatus("Hot one");
        // The hot tab opens as a started ModuleActivity, so its intent is taken from the shadow
        // and the activity is built from it.
        DeepLinkHandler.getInstance().openModuleTab(poster, HomeTab.TabType.tab_hot, null);
        Intent next = shadowOf(poster).getNextStartedActivity();
        assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
        Activity hot = Robolectric.buildActivity(ModuleActivity.class, next).setup().visible().get();
        // Waits until the hot tab's feed has loaded and shows the post.
        waitFor(() -> StartApp.visibleTexts(hot.getWindow().getDecorView()).contains("Hot one"));
        assertTrue(StartApp.visibleTexts(hot.getWindow().getDecorView()).contains("Hot one"));
        // findViewById returns the first like control in the view tree, which the test takes to be
        // the post's like.
        hot.findViewById(R.id.layout_like).performClick();
        AtomicReference<FeedModelOnMedia> after = new AtomicReference<>();
        // Polls the server feed until the top item is marked as liked by this account.
        waitFor(() -> {
            try {
                after.set(loadFeed().get(0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return after.get().getIsLike() == 1;
        });
        assertEquals(1, after.get().getIsLike());
        assertEquals(1, after.get().getFeedContent().getCountLike());
    }
}
