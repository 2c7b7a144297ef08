/*
 * Robolectric tests for the news screens. Each test signs in a distinct number through StartApp,
 * opens a screen either by name with comma-separated extras or with a built Intent, and then waits
 * until the expected text appears. The helpers work as a pair: waitFor alternates real sleeps with
 * main-looper runs so that background answers get posted and handled, and shows, showsInList and
 * firstList read what the window currently shows. openFirstRow needs a list that has already laid
 * out children, because it taps whichever view is child 0. It then rebuilds the started screen
 * from the Intent that Robolectric captured.
 */
package com.jalrolix.mocha.module.netnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalrolix.mocha.activity.NewsHotActivity;
import com.jalrolix.mocha.activity.NewsHotDetailActivity;
import com.jalrolix.mocha.module.netnews.activity.NetNewsActivity;
import com.jalrolix.mocha.module.newdetails.activity.NewsDetailActivity;
import com.jalrolix.mocha.module.news.model.EventModel;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;
import com.jalrolix.mocha.module.tiin.activitytiin.TiinActivity;
import com.jalrolix.mocha.module.tiin.activitytiin.TiinDetailActivity;
import com.jalrolix.mocha.module.tiin.childtiin.fragment.ChildTiinFragment;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.session.SessionPool;
import app.session.VideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class NetNewsActivityTest {

    /** A news category whose list the news server does not give stops loading and offers a retry. */
    @Test
    public void categoryListFailureShowsRetry() throws Exception {
        // The session must exist before the screen opens, because the screen asks the server for
        // the category list as it starts.
        StartApp.signIn("50934000921");
        NetNewsActivity activity = (NetNewsActivity) StartApp.open(NetNewsActivity.class.getName(), "KEY_TAB=11,CATEGORY_ID=3,CATEGORY_NAME=Sport");
        View loading = activity.findViewById(R.id.loadingView);
        // This allows up to 100 rounds, about 5 seconds of wall-clock time. The sleep lets network
        // threads answer and idle runs what they posted, and the loop stops as soon as the loading
        // view leaves VISIBLE. On timeout it simply falls through to the assertion.
        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        // contains here matches a whole visible text exactly, unlike the substring match that
        // shows uses.
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.news_load_failed)));
    }

    /** The news screen opened on an event (tab 13) lists that event's articles. */
    @Test
    public void eventTabListsTheEventsArticles() throws Exception {
        StartApp.signIn("50934005319");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetNewsActivity.class)
                .putExtra("KEY_TAB", 13)
                .putExtra("KEY_EVENT_DATA", new Gson().fromJson("{\"id\":201,\"name\":\"The harbour festival\"}", EventModel.class));
        // setup drives the activity through create, start and resume, so its first request is sent
        // before waitFor runs.
        NetNewsActivity activity = Robolectric.buildActivity(NetNewsActivity.class, intent).setup().get();
        waitFor(() -> shows(activity, "Harbour festival draws record crowds"));
        assertTrue(shows(activity, "Harbour festival draws record crowds"));
    }

    /**
     * This never fails by itself; callers assert afterwards. Each of the 120 rounds sleeps 25 ms
     * and advances the looper clock by 50 ms, which gives delayed tasks up to 6 seconds of
     * scheduled time.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static boolean shows(Activity activity, String text) {
        // Joining the texts turns the check into a substring match, so a title also counts when
        // its view shows extra words around it.
        return String.join("\n", StartApp.visibleTexts(activity.getWindow().getDecorView())).contains(text);
    }

    /** Whether the text shows in a row of the screen's list, scrolling down through it. */
    private static boolean showsInList(Activity activity, String text) {
        RecyclerView list = firstList(activity.getWindow().getDecorView());
        // With no list or no adapter the count is 0, the loop is skipped, and only the final shows
        // check at the end decides.
        int count = list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            // A RecyclerView only has views for rows near the screen, so each position is scrolled
            // into view and the looper is idled so that the layout pass binds it.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            if (shows(activity, text)) return true;
        }
        return shows(activity, text);
    }

    /** Taps the first row of the first list the screen shows and opens the screen it starts. */
    private static <T extends Activity> T openFirstRow(Activity from, Class<T> type) throws Exception {
        RecyclerView list = firstList(from.getWindow().getDecorView());
        // Child 0 is the topmost laid-out row, which is not necessarily adapter position 0 once
        // the list has been scrolled.
        View row = list.getChildAt(0);
        View target = clickable(row);
        (target == null ? row : target).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started Intent instead of launching the activity, so the target
        // screen is built from that Intent below.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static RecyclerView firstList(View view) {
        // A hidden subtree is skipped whole, so a list inside a GONE or INVISIBLE container is
        // never returned.
        if (view.getVisibility() != View.VISIBLE) return null;
        // A list with no children is passed over, so the depth-first search moves on to later
        // siblings.
        if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The largest clickable view in the row (the article rather than its "more" button). */
    private static View clickable(View view) {
        View best = view.hasOnClickListeners() ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                // Area decides between candidates, and because the comparison is strict, a tie
                // keeps the outer view. For example, a 1080×300 row beats a 100×100 button, since
                // 324000 is greater than 10000.
                if (found != null && (best == null || found.getWidth() * found.getHeight() > best.getWidth() * best.getHeight())) best = found;
            }
        }
        return best;
    }

    /**
     * The news tab and the Tiin tab list the news service's articles; a news article opens with
     * the body the service sends for it, a Tiin article with the other articles of its category.
     */
    @Test
    public void newsAndTiinArticlesOpenWithTheirBody() throws Exception {
        StartApp.signIn("50934000922");
        // The same article title is expected in both module screens, so one server article backs
        // both lists.
        Activity news = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=17");
        waitFor(() -> shows(news, "Ferries resume after the storm"));
        NewsDetailActivity article = openFirstRow(news, NewsDetailActivity.class);
        assertTrue(shows(article, "Ferries resume after the storm"));
        // The body comes in after the detail screen opens, and its last line may sit below the
        // visible rows, so the list is scrolled.
        waitFor(() -> showsInList(article, "Reported by Harbour Daily."));
        assertTrue(showsInList(article, "Reported by Harbour Daily."));

        Activity tiin = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=24");
        waitFor(() -> shows(tiin, "Ferries resume after the storm"));
        View ferries = StartApp.findText(tiin.getWindow().getDecorView(), "Ferries resume after the storm");
        while (!ferries.hasOnClickListeners()) ferries = (View) ferries.getParent();
        ferries.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(tiin).getNextStartedActivity();
        assertEquals(TiinDetailActivity.class.getName(), started.getComponent().getClassName());
        TiinDetailActivity tiinArticle = Robolectric.buildActivity(TiinDetailActivity.class, started).setup().get();
        assertTrue(shows(tiinArticle, "Ferries resume after the storm"));
        // with the other articles of its category
        waitFor(() -> showsInList(tiinArticle, "New bridge opens to walkers"));
        assertTrue(showsInList(tiinArticle, "New bridge opens to walkers"));
    }

    /** A pull to refresh right after a Tiin list asked for more replaces the list, not adds it again. */
    @Test
    public void tiinRefreshRightAfterLoadMoreKeepsOneCopy() throws Exception {
        StartApp.signIn("50934000924");
        FragmentActivity tiin = (FragmentActivity) StartApp.open(TiinActivity.class.getName(), "key=5,idcategory=102,title=Sport");
        waitFor(() -> shows(tiin, "Island games: sailors take gold"));
        // The list's end is shown, so it has asked for more, sent a second later; the user pulls
        // as that second runs out.
        ChildTiinFragment list = (ChildTiinFragment) tiin.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The clock is advanced before onRefresh is called, so the delayed load-more and the
        // refresh fall due in the same looper run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.onRefresh();
        NewsDetailsCallback<?> adapter = (NewsDetailsCallback<?>) firstList(tiin.getWindow().getDecorView()).getAdapter();
        // This condition should stay false, so waitFor runs all its rounds. A load-more page
        // appended after the refresh would make, for example, 2 + 2 = 4 rows, and the next
        // assertion would catch it.
        waitFor(() -> adapter.getData().size() > 2);
        assertEquals(2, adapter.getData().size());
    }

    /** The hot news list the stand-in's most read articles; one opens with its body and related news. */
    @Test
    public void hotNewsListedAndOpened() throws Exception {
        StartApp.signIn("50934000923");
        Activity hot = StartApp.open(NewsHotActivity.class.getName(), "");
        waitFor(() -> shows(hot, "Island games: sailors take gold"));
        assertTrue(shows(hot, "Island games: sailors take gold"));
        NewsHotDetailActivity detail = openFirstRow(hot, NewsHotDetailActivity.class);
        // Waiting on the byline ensures the body has arrived before its sentence is checked.
        waitFor(() -> shows(detail, "Reported by Coast Weekly."));
        assertTrue(shows(detail, "The home crew wins the final race by a boat length."));
        waitFor(() -> shows(detail, "Runners brave the coastal half marathon"));
        assertTrue(shows(detail, "Runners brave the coastal half marathon"));
    }

    /** The play button of a video block in a Tiin article plays the block's video in the article. */
    @Test
    public void tiinVideoBlockPlaysItsVideo() throws Exception {
        // Every media source reports a 60000 ms duration and no preparation delay, so the shadow
        // player can prepare and play without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        StartApp.signIn("50934005700");
        String base = StartApp.servers.api.baseUrl();
        NewsItem article = new Gson().fromJson("{\"id\":1006,\"pid\":2,\"cid\":104,\"type\":1,"
                + "\"title\":\"Students map the reef by drone\",\"url\":\"" + base + "/news/1006\","
                + "\"body\":[{\"type\":3,\"link\":\"" + base + "/media/reef.mp4\"}]}", NewsItem.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TiinDetailActivity.class)
                .putExtra("module", article)
                .putExtra("fromTiin", true);
        TiinDetailActivity activity = Robolectric.buildActivity(TiinDetailActivity.class, intent).setup().get();
        String play = activity.getString(R.string.news_play);
        waitFor(() -> showsInList(activity, play));
        StartApp.clickText(activity.getWindow().getDecorView(), play);
        // The player session is looked up under the detail activity's simple class name.
        VideoPlayer session = SessionPool.getSession(TiinDetailActivity.class.getSimpleName());
        waitFor(session::isPlaying);
        assertTrue(session.isPlaying());
        assertEquals(base + "/media/reef.mp4", session.getVideo().getLink());
    }
}
