/*
 * Runs end-to-end movie flows on real activities through shared helpers that sign in, open a
 * module screen by class name and extras, click dialog rows by text and collect visible texts.
 * Three tests go from a film to the video player through the menu dialog a play request shows, and
 * check that the player hosts the movie detail fragment; one of them also checks the episode list
 * and playback. The fourth adds a film to watch-later through the movie API, deletes all from the
 * category screen and reads the list back from the server. Some results arrive asynchronously, so
 * waitFor polls a condition while advancing the main looper.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail.MovieDetailFragment;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.model.tab_video.BannerVideo;
import com.jalrolix.mocha.module.movie.activity.CategoryActivity;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import api.request.DataListener;
import app.movie.api.MovieApi;
import app.movie.model.Category2;
import app.movie.model.Movie;
import app.tabvideo.bridge.AppPrefs;
import app.session.SessionPool;
import app.session.VideoPlayer;
import home.ui.HomeFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailTest {

    /** Clicks the view (or its clickable parent) of the dialog that shows the text. */

    /** A film played the way the app plays one (with feed sharing on, "share on OnMedia" from its menu) opens its detail screen in the player. */
    @Test
    public void playMovieShowsMovieDetail() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // Seeds the app configuration with the given JSON before any screen is opened.
        HomeFragmentTest.seedConfig(app, "{\"feature.music_feed\":\"1\"}", "[]");
        StartApp.signIn("50934000816");
        // Opens ModuleActivity with TYPE=12 as its extras; the cast gives access to playMovie.
        BaseSlidingFragmentActivity host = (BaseSlidingFragmentActivity)
                StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=12");
        Movie movie = new Movie();
        movie.setId("77");
        movie.setName("A film");
        // The film's link is built on the helper's API server base URL.
        movie.setLinkWap(StartApp.servers.api.baseUrl() + "/film/77");
        movie.setIdGroup("12");

        // Per the test's description, playMovie shows a menu rather than starting the player, so
        // after idling, the latest dialog is that menu.
        host.playMovie(movie);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The row text comes from the string resource, so the match holds in any locale.
        StartApp.clickText(menu.getWindow().getDecorView(), host.getString(R.string.feed_opt_share_onmedia));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started activities instead of launching them; the recorded intent is
        // checked and then built into a real activity by hand.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = player.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertTrue(shown instanceof MovieDetailFragment);
        assertTrue(StartApp.visibleTexts(player.getWindow().getDecorView()).contains("A film"));
    }

    /** A stored video banner that asks for a channel lets a film that has no channel open. */
    @Test
    public void channelBannerLetsFilmWithoutChannelOpen() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        HomeFragmentTest.seedConfig(app, "{\"feature.music_feed\":\"1\"}", "[]");
        StartApp.signIn("50934000820");
        // Stores a BannerVideo whose filter lists channel id 5. The film below has no channel or
        // group set, so the test checks that this stored filter does not stop it from opening.
        AppPrefs.getInstance().put("BannerVideo", new Gson().fromJson("{\"filter\":{\"channelId\":[\"5\"]}}", BannerVideo.class));
        BaseSlidingFragmentActivity host = (BaseSlidingFragmentActivity)
                StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=12");
        Movie movie = new Movie();
        movie.setId("78");
        movie.setName("Another film");
        movie.setLinkWap(StartApp.servers.api.baseUrl() + "/film/78");
        host.playMovie(movie);
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.getString(R.string.feed_opt_share_onmedia));
        // Same path as the first test, without checking the component of the started intent.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StartApp.visibleTexts(player.getWindow().getDecorView()).contains("Another film"));
    }

    /**
     * Up to 120 rounds, each a 25 ms real sleep plus 50 ms of looper time: about 3 s of wall time
     * and 6 s of looper clock at most. It returns quietly on timeout, so each caller asserts the
     * condition again afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The movie tab shows the movie service's categories; a series tapped in its category opens
     * in the player with its episodes (the video service's film group).
     */
    @Test
    public void filmFromMovieTabPlaysWithEpisodes() throws Exception {
        // Every media source reports a duration of 180000 ms and no preparation delay, so the
        // player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        StartApp.signIn("50934000818");
        Activity module = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=16");
        ViewPager pager = module.findViewById(R.id.view_pager);
        // Categories arrive asynchronously, so the pager adapter may be missing or empty at first.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Drama", pager.getAdapter().getPageTitle(2).toString());
        pager.setCurrentItem(2);
        waitFor(() -> StartApp.visibleTexts(module.getWindow().getDecorView()).contains("The Long Harbour - episode 1"));
        View film = StartApp.findText(module.getWindow().getDecorView(), "The Long Harbour - episode 1");
        while (!film.hasOnClickListeners()) film = (View) film.getParent();
        film.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a film shows the same menu as playMovie does.
        StartApp.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), module.getString(R.string.feed_opt_share_onmedia));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(module).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        Fragment shown = player.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertTrue(shown instanceof MovieDetailFragment);
        RecyclerView episodes = shown.getView().findViewById(R.id.recycler_view);
        // Episodes load after the fragment is shown; the series is expected to have 3.
        waitFor(() -> episodes.getAdapter().getItemCount() == 3);
        assertEquals(3, episodes.getAdapter().getItemCount());
        assertTrue(StartApp.visibleTexts(player.getWindow().getDecorView()).contains("The Long Harbour - episode 1"));
        // the player's session is given the film and plays it
        VideoPlayer session = SessionPool.getSession("VideoPlayerActivity");
        assertEquals("The Long Harbour - episode 1", session.getVideo().getTitle());
        assertTrue(session.getPlayWhenReady());
        // playWhenReady is set at once, but playing may start later, so the test waits for it.
        waitFor(session::isPlaying);
        assertTrue(session.isPlaying());
    }

    /** "Delete all" on the watch-later list, confirmed, empties the list on the movie server and closes the screen. */
    @Test
    public void watchLaterDeleteAllEmptiesTheList() throws Exception {
        StartApp.signIn("50934000819");
        Movie film = new Movie();
        film.setId("12-1");
        film.setIdGroup("12");
        film.setName("Market Day");
        // One-element arrays let the anonymous listeners write results that the lambda conditions
        // read, since captured locals must be effectively final.
        boolean[] added = {false};
        new MovieApi().insertWatchLater(film, new DataListener<String>() {
            @Override
            public void onData(String message, String result) {
                added[0] = true;
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onComplete() {
            }
        });
        waitFor(() -> added[0]);
        // Builds the watch-later category by hand, with id and category id -6 and the tab flag
        // set, in the form openMovieCategory takes.
        Category2 watchLater = new Category2();
        watchLater.setId("-6");
        watchLater.setCategoryId("-6");
        watchLater.setName("Watch later");
        watchLater.setCategoryTab(true);
        BaseSlidingFragmentActivity host = (BaseSlidingFragmentActivity)
                StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=12");
        ActivityNavigator.openMovieCategory(host, watchLater);
        // The category screen is built from the intent that openMovieCategory recorded.
        CategoryActivity list = Robolectric.buildActivity(CategoryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("Market Day"));
        assertTrue(StartApp.visibleTexts(list.getWindow().getDecorView()).contains("Market Day"));

        // Delete all asks for confirmation first; the delete row of the latest dialog confirms it.
        list.findViewById(R.id.btn_delete_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.delete));
        // The screen finishing is the signal that the delete-all flow has run.
        waitFor(list::isFinishing);
        assertTrue(list.isFinishing());
        // -1 means no answer yet; a null result counts as 0 so the wait ends either way. An error
        // leaves -1, so waitFor times out and the assertion fails.
        int[] left = {-1};
        new MovieApi().getFilms(watchLater, 0, 30, new DataListener<ArrayList<Object>>() {
            @Override
            public void onData(String message, ArrayList<Object> result) {
                left[0] = result == null ? 0 : result.size();
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onComplete() {
            }
        });
        waitFor(() -> left[0] >= 0);
        assertEquals(0, left[0]);
    }
}
