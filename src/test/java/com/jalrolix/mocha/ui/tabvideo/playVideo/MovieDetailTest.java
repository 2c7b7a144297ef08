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

import com.jalrolix.mocha.ui.tabvideo.playVideo.movieDetail.MovieDetailFragment;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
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
import java.util.function.BooleanSupplier;

import app.movie.model.Movie;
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
        HomeFragmentTest.seedConfig(app, "{\"feature.music_feed\":\"1\"}", "[]");
        StartApp.signIn("50934000816");
        BaseSlidingFragmentActivity host = (BaseSlidingFragmentActivity)
                StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=12");
        Movie movie = new Movie();
        movie.setId("77");
        movie.setName("A film");
        movie.setLinkWap(StartApp.servers.api.baseUrl() + "/film/77");
        movie.setIdGroup("12");

        host.playMovie(movie);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        StartApp.clickText(menu.getWindow().getDecorView(), host.getString(R.string.feed_opt_share_onmedia));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = player.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertTrue(shown instanceof MovieDetailFragment);
        assertTrue(StartApp.visibleTexts(player.getWindow().getDecorView()).contains("A film"));
    }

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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        StartApp.signIn("50934000818");
        Activity module = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=16");
        ViewPager pager = module.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Drama", pager.getAdapter().getPageTitle(2).toString());
        pager.setCurrentItem(2);
        waitFor(() -> StartApp.visibleTexts(module.getWindow().getDecorView()).contains("The Long Harbour - episode 1"));
        View film = StartApp.findText(module.getWindow().getDecorView(), "The Long Harbour - episode 1");
        while (!film.hasOnClickListeners()) film = (View) film.getParent();
        film.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), module.getString(R.string.feed_opt_share_onmedia));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(module).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        Fragment shown = player.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertTrue(shown instanceof MovieDetailFragment);
        RecyclerView episodes = shown.getView().findViewById(R.id.recycler_view);
        waitFor(() -> episodes.getAdapter().getItemCount() == 3);
        assertEquals(3, episodes.getAdapter().getItemCount());
        assertTrue(StartApp.visibleTexts(player.getWindow().getDecorView()).contains("The Long Harbour - episode 1"));
        // the player's session is given the film and plays it
        VideoPlayer session = SessionPool.getSession("VideoPlayerActivity");
        assertEquals("The Long Harbour - episode 1", session.getVideo().getTitle());
        assertTrue(session.getPlayWhenReady());
        waitFor(session::isPlaying);
        assertTrue(session.isPlaying());
    }
}
