/*
 * Drives the music player end to end under Robolectric. A host activity opened through StartApp
 * starts KeengPlayerActivity for a PlayingList, and the tests then poll the shared MusicPlayer,
 * the lyric dialog and the OnMedia feed. Before opening anything, each test sets
 * ShadowMediaPlayer's info provider so that any stream prepares as 180000 ms long. The waits
 * alternate Thread.sleep with main-looper idling so that work finishing off the main thread can
 * post back and be run. The song helper builds the AllModel items that every test plays.
 */
package com.jalrolix.mocha.module.keeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.player.MusicPlayer;
import home.ui.HomeFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class KeengPlayerActivityTest {

    /**
     * Builds a song item of type 1 with a singer label taken from the id ("Singer 2" for id 2) and
     * the given stream url, which the album test passes as null.
     */
    private static AllModel song(long id, String name, String url) {
        AllModel song = new AllModel();
        song.setId(id);
        song.setName(name);
        song.setSinger("Singer " + id);
        song.setMediaUrl(url);
        song.setType(1);
        return song;
    }

    /** A song list started the way the app starts one plays in the player screen; next and previous move through it. */
    @Test
    public void playListOpensPlayerAndSteps() throws Exception {
        // every stream the player is given is a 3-minute song, prepared at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The cast requires the opened activity to be a BaseSlidingFragmentActivity, which
        // provides playList and playAlbum.
        BaseSlidingFragmentActivity host = (BaseSlidingFragmentActivity)
                StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=12");
        // Stream urls point at the api server known to StartApp, so the player's media requests
        // are answered locally.
        String base = StartApp.servers.api.baseUrl();
        ArrayList<AllModel> songs = new ArrayList<>();
        songs.add(song(1, "First song", base + "/media/1.mp3"));
        songs.add(song(2, "Second song", base + "/media/2.mp3"));
        PlayingList list = new PlayingList(songs, 1);
        list.setName("My list");

        // Index 0 starts at the first song. The player screen is asked for through an intent,
        // which Robolectric records instead of launching.
        host.playList(list, 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(KeengPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent is built into a real activity by hand, and setup takes it through
        // create, start and resume.
        KeengPlayerActivity player = Robolectric.buildActivity(KeengPlayerActivity.class, started).setup().get();
        MusicPlayer music = ((ApplicationController) host.getApplication()).getMusicPlayer();
        // Waits up to 100 rounds of 50 ms, about five seconds, for preparation to finish and
        // playback to begin.
        for (int i = 0; i < 100 && !music.isPlaying(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(music.isPlaying());
        // the labels are written 200 ms after a song is loaded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("First song", ((TextView) player.findViewById(R.id.tvSongName)).getText().toString());

        // Next moves the current index from 0 to 1. Because the label is written 200 ms after a
        // load, the label is only checked after 300 ms have been idled.
        player.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, music.getCurrentIndex());
        assertEquals("Second song", ((TextView) player.findViewById(R.id.tvSongName)).getText().toString());

        // Previous from index 1 returns to 0.
        player.findViewById(R.id.btnPrev).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, music.getCurrentIndex());
    }

    /**
     * The lyric sheet opens and settles (its layout pass no longer asks for another one each
     * time), showing the song's lyric from the music service.
     */
    @Test
    public void lyricSheetSettlesWithTheLyric() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        BaseSlidingFragmentActivity host = (BaseSlidingFragmentActivity)
                StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=12");
        ArrayList<AllModel> songs = new ArrayList<>();
        songs.add(song(103, "Harbour Nights", StartApp.servers.api.baseUrl() + "/media/103.wav"));
        host.playList(new PlayingList(songs, 1), 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        KeengPlayerActivity player = Robolectric.buildActivity(KeengPlayerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // Tapping the lyric label opens the sheet as a dialog.
        player.findViewById(R.id.tvLyric).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, at most 2000 of them. If the sheet's layout kept
        // posting new passes, the looper would never become idle and the next assertion would
        // fail.
        for (int i = 0; i < 2000 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue(looper.isIdle());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The lyric arrives from the music service, so the dialog's visible texts are polled for
        // up to 100 rounds of 25 ms. Each round drains at most 200 tasks instead of idling, so a
        // looping task cannot hang the test.
        for (int i = 0; i < 100 && !String.join(" ", StartApp.visibleTexts(sheet.getWindow().getDecorView())).contains("la la la"); i++) {
            Thread.sleep(25);
            for (int j = 0; j < 200 && !looper.isIdle(); j++) looper.runOneTask();
        }
        assertTrue(String.join(" ", StartApp.visibleTexts(sheet.getWindow().getDecorView())).contains("la la la, harbour nights"));
    }

    /** An album played with feed sharing on and shared on OnMedia reaches the feed as an album, not as a song. */
    @Test
    public void albumSharedOnMediaReachesTheFeedAsAlbum() throws Exception {
        // Turns the music_feed feature on before the host opens and seeds an empty tab list.
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        HomeFragmentTest.seedConfig(app, "{\"feature.music_feed\":\"1\"}", "[]");
        // Signs in the account whose number is also put in the album url's by parameter.
        StartApp.signIn("50934006100");
        BaseSlidingFragmentActivity host = (BaseSlidingFragmentActivity)
                StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=12");
        AllModel album = song(301, "Harbour Nights", null);
        // Type 2 turns the helper's song into an album. Its media url stays null and the album url
        // is set instead.
        album.setType(2);
        album.setUrl(StartApp.servers.api.baseUrl() + "/album/301?by=50934006100");
        // playAlbum leaves a dialog whose OnMedia share option is then clicked by its text.
        host.playAlbum(album);
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.getString(R.string.feed_opt_share_onmedia));
        // Polls for up to 100 rounds of 25 ms until the latest toast shows the share-success text.
        for (int i = 0; i < 100 && !host.getString(R.string.onmedia_share_success).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AtomicReference<RestAllFeedsModel> feed = new AtomicReference<>();
        // Reads the feed back through WSOnMedia. Errors are ignored, so a failed read leaves feed
        // null and makes the final line fail.
        new WSOnMedia(app).getFeedOnMedia("", 0, feed::set, error -> { });
        for (int i = 0; i < 100 && feed.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first feed entry must carry the item type "album".
        assertEquals("album", feed.get().getData().get(0).getFeedContent().getItemType());
    }
}
