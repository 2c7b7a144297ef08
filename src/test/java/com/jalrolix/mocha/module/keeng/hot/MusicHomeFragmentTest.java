/*
 * Opens the home screen and the music module under Robolectric against StartApp's servers and
 * checks the music tab's view lifecycle and what its sections do when tapped. The tab tests seed
 * the remote config and tab list through HomeFragmentTest and sign in. They then step the
 * ViewPager through every page so that each fragment is created before looking for
 * MusicHomeFragment. The section test uses waitFor and row to wait for asynchronous data and for
 * RecyclerView rows to be laid out. It then follows each click to the intent or dialog it
 * produces.
 */
package com.jalrolix.mocha.module.keeng.hot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.keeng.KeengPlayerActivity;
import com.jalrolix.mocha.module.keeng.TabKeengActivity;
import com.jalrolix.mocha.ui.tabvideo.playVideo.VideoPlayerActivity;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.player.MusicPlayer;

import home.ui.HomeFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class MusicHomeFragmentTest {

    /** The music tab of the home bar, once shown, inflates its list from the view stub. */
    @Test
    public void musicTabInflatesItsList() throws Exception {
        // The application is cast to ApplicationController so its config can be seeded.
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // Turns tab.music on and lists a single tab_music tab with status 1, so the home bar
        // includes a music page.
        HomeFragmentTest.seedConfig(app, "{\"tab.music\":\"1\"}",
                "[{\"tabType\":\"tab_music\",\"status\":1,\"name\":\"music\",\"id\":\"tab_music\",\"url\":\"http://localhost/\"}]");
        StartApp.signIn("50934000815");
        HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
        ViewPager pager = home.findViewById(R.id.home_fragment_view_pager);
        FragmentPagerItemAdapter adapter = (FragmentPagerItemAdapter) pager.getAdapter();
        // Stays -1 if no page is a MusicHomeFragment, which the assertion below rejects.
        int music = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each page is selected and the looper idled so that getPage has a created fragment to
            // return for it.
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            if (adapter.getPage(i) instanceof MusicHomeFragment) music = i;
        }
        assertTrue(music >= 0);
        Fragment page = adapter.getPage(music);
        // Both views come from the stub's layout, so a null here would mean the stub was never
        // inflated.
        assertNotNull(page.getView().findViewById(R.id.recycler_view));
        assertNotNull(page.getView().findViewById(R.id.swipe_refresh_layout));
    }

    /** Back on the music tab after a tab far away dropped its views, its list is built again. */
    @Test
    public void musicTabListBuiltAgainAfterLeavingIt() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // Five tabs are listed so that the last one lies far from the music page. The extra flags
        // turn the selfcare and kore tabs on.
        HomeFragmentTest.seedConfig(app, "{\"tab.music\":\"1\",\"tab.selfcare\":\"1\",\"tab.kore\":\"1\"}",
                "[" + HomeFragmentTest.tab("tab_music", 1) + "," + HomeFragmentTest.tab("tab_news", 1) + ","
                        + HomeFragmentTest.tab("tab_selfcare", 1) + "," + HomeFragmentTest.tab("tab_kore_kliyan", 1) + ","
                        + HomeFragmentTest.tab("tab_wap", 1) + "]");
        StartApp.signIn("50934000819");
        HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
        ViewPager pager = home.findViewById(R.id.home_fragment_view_pager);
        FragmentPagerItemAdapter adapter = (FragmentPagerItemAdapter) pager.getAdapter();
        int music = -1;
        // Walking every page leaves the pager on the last one, so pages far enough away have their
        // views dropped.
        for (int i = 0; i < adapter.getCount(); i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            if (adapter.getPage(i) instanceof MusicHomeFragment) music = i;
        }
        // the last page is far enough from the music page for the pager to drop its views
        assertTrue(music >= 0 && adapter.getCount() - 1 - music > 3);
        // Returning to the music page must create its view again and rebuild the list from the
        // stub.
        pager.setCurrentItem(music);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(adapter.getPage(music).getView().findViewById(R.id.recycler_view));
    }

    /**
     * Polls up to 120 rounds. Each round sleeps 25 ms and then advances the main looper by 50 ms
     * of fake time, so posted delays pass faster than the wall clock. It returns quietly on
     * timeout and leaves the caller's assertion to fail.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The home row at a position, scrolled into view. */
    private static View row(RecyclerView home, int position) throws Exception {
        // scrollToPosition only requests a layout. The row's view exists only after the looper
        // runs that layout, hence the wait, and it is still null if the wait times out.
        home.scrollToPosition(position);
        waitFor(() -> home.getLayoutManager().findViewByPosition(position) != null);
        return home.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The music page shows the sections the music service sends; tapping a song plays it, a
     * section's title opens its whole list, and a music video's tap offers to play it as a video.
     */
    @Test
    public void homeSectionsPlayAndOpenLists() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        StartApp.signIn("50934000817");
        // Opens the music module directly rather than through the home bar.
        Activity module = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=15");
        RecyclerView home = module.findViewById(R.id.recycler_view);
        waitFor(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 0);
        // The music service's reply gives 9 home rows. The hot songs row is at position 1 and the
        // music videos row at 8.
        assertEquals(9, home.getAdapter().getItemCount());

        View songs = row(home, 1);
        assertEquals("Hot songs", ((TextView) songs.findViewById(R.id.button_more)).getText().toString());
        RecyclerView songList = songs.findViewById(R.id.recycler_view);
        assertTrue(StartApp.visibleTexts(songList.getChildAt(0)).contains("Harbour Nights"));
        // Tapping a song both starts playback and asks for KeengPlayerActivity.
        songList.getChildAt(0).performClick();
        MusicPlayer music = ((ApplicationController) module.getApplication()).getMusicPlayer();
        waitFor(music::isPlaying);
        assertTrue(music.isPlaying());
        assertEquals("Harbour Nights", music.getCurrentSong().getName());
        // getNextStartedActivity takes the recorded intent off the list, so the next call below
        // sees the list screen's intent.
        assertEquals(KeengPlayerActivity.class.getName(), shadowOf(module).getNextStartedActivity().getComponent().getClassName());

        // The section's more button, labelled with the section title, opens the full list in
        // TabKeengActivity.
        songs.findViewById(R.id.button_more).performClick();
        Intent list = shadowOf(module).getNextStartedActivity();
        assertEquals(TabKeengActivity.class.getName(), list.getComponent().getClassName());
        Activity tab = Robolectric.buildActivity(TabKeengActivity.class, list).setup().get();
        // The full list loads asynchronously, so the test waits until a song from it is visible.
        waitFor(() -> StartApp.visibleTexts(tab.getWindow().getDecorView()).contains("City of Drums"));
        assertTrue(StartApp.visibleTexts(tab.getWindow().getDecorView()).contains("City of Drums"));

        View videos = row(home, 8);
        RecyclerView videoList = videos.findViewById(R.id.recycler_view);
        // The tap goes to the media area inside the first video card, not to the card itself.
        videoList.getChildAt(0).findViewById(R.id.layout_media).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The option found by the feed_opt_share_onmedia text is the one that starts
        // VideoPlayerActivity here.
        StartApp.clickText(menu.getWindow().getDecorView(), module.getString(R.string.feed_opt_share_onmedia));
        shadowOf(Looper.getMainLooper()).idle();
        // The video screen is started from the application context, so its intent is read from the
        // application's shadow, not the module's.
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
    }

    /** Clicks the clickable view (or list row) that shows the text. */
}
