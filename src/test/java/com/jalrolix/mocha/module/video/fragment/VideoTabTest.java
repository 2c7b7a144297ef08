/*
 * Starts the local servers and signs in before each test; the first run also creates a channel and
 * uploads one video, whose id is kept for the later tests. The video tab is opened through
 * ModuleActivity with TYPE=12, and waitForText advances the main looper until the title shows.
 * Taps only record intents, which the tests read or build into the next activity. The tall screen
 * qualifier gives the lists room, so the video card is laid out.
 */
package com.jalrolix.mocha.module.video.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.tabvideo.activity.videoLibrary.TabVideoLibraryActivity;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerActivity;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The video tab as ModuleActivity hosts it (the service's categories become tabs, a page lists its
 * videos, a tap opens the video) and the player screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class VideoTabTest {
    /**
     * Viewer account signed in before each test.
     */
    private static final String NUMBER = "50934000801";
    /**
     * Channel owner who uploads the video.
     */
    private static final String OWNER = "50934000802";
    private static String videoId;

    /**
     * Polls up to 100 times, each time sleeping 50 ms and advancing the main looper clock by 100
     * ms so delayed posts also run; returns the visible texts either way, so callers can use them
     * as the assertion message.
     */
    static List<String> waitForText(Activity activity, String text) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 100 && !StartApp.visibleTexts(decor).contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return StartApp.visibleTexts(decor);
    }

    @Before
    public void signInWithAVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(NUMBER);
        // Only the first test uploads; later ones find videoId already set.
        if (videoId == null) {
            StartApp.servers.catalog.saveChannel(OWNER, "Ocean channel", "", "", "");
            // The video's id is taken from the JSON the catalog builds for the owner.
            videoId = StartApp.servers.catalog.toJson(StartApp.servers.catalog.upload(OWNER, "Whales at dawn", "a film",
                    "music", new byte[]{1, 2, 3}, StartApp.servers.api.baseUrl()), OWNER).get("id").getAsString();
        }
    }

    @Test
    public void hotPageListsTheVideosAndATapOpensTheVideo() throws Exception {
        Activity activity = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=12");
        List<String> texts = waitForText(activity, "Whales at dawn");
        // The video's "music" category must show as a tab labelled "Music" beside the card.
        assertTrue(texts.toString(), texts.contains("Music") && texts.contains("Whales at dawn"));

        card(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap records the next activity instead of starting it; its "feeds_data" extra carries
        // the video as a FeedModelOnMedia.
        Intent next = shadowOf(activity).getNextStartedActivity();
        FeedModelOnMedia feed = (FeedModelOnMedia) next.getSerializableExtra("feeds_data");
        assertEquals("Whales at dawn", feed.getFeedContent().getItemName());
    }

    /** The card of the hot page that shows the video's title. */
    private static View card(Activity activity) {
        // Takes the activity's first fragment and the list in that fragment's first child; the
        // last laid-out row showing the title is returned, or null if none is, which makes the
        // caller's click throw.
        Fragment tab = ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = tab.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        View card = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartApp.visibleTexts(list.getChildAt(i)).contains("Whales at dawn")) card = list.getChildAt(i);
        }
        return card;
    }

    /** A card's save keeps the video in the library, which the tab's menu opens. */
    @Test
    public void savedVideoShowsInTheLibrary() throws Exception {
        Activity activity = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=12");
        waitForText(activity, "Whales at dawn");
        // ivSave on the card saves the video, then iv_more opens the tab's menu dialog.
        card(activity).findViewById(R.id.ivSave).performClick();
        activity.findViewById(R.id.iv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks the dialog entry whose text matches the videoLibrary string.
        StartApp.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.videoLibrary));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Builds the library from the recorded intent, since Robolectric does not start it.
        Activity library = Robolectric.buildActivity(TabVideoLibraryActivity.class, next).setup().get();
        List<String> texts = waitForText(library, "Whales at dawn");
        assertTrue(texts.toString(), texts.contains("Whales at dawn"));
    }

    @Test
    public void playerScreenShowsTheVideoAndCountsTheView() throws Exception {
        // Only the id is set; the player must load the title from the catalog.
        Video video = new Video();
        video.setId(videoId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("VIDEO", video);
        Activity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        List<String> texts = waitForText(activity, "Whales at dawn");
        assertTrue(texts.toString(), texts.contains("Whales at dawn"));
        // Opening the player counts one view, read from the catalog's JSON for the viewer's
        // number.
        assertEquals(1, StartApp.servers.catalog.toJson(StartApp.servers.catalog.video(videoId), NUMBER).get("totalView").getAsLong());
    }
}
