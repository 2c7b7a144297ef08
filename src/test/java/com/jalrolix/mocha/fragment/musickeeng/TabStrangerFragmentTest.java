/*
 * Drives the stranger tab end to end under Robolectric: it signs in as one or more numbers through
 * StartApp, opens the tab's activity, taps real views found by id or by shown text, and checks
 * what the windows show and which intents get started. The helpers share one flow. deviceSongs
 * registers a media store provider that lists one file, then walks from the tab's add button to
 * the song search screen. waitFor alternates real sleeps with main looper time, so background work
 * and the UI updates it posts both land. The two shows overloads read visible texts from an
 * activity or from any root view. Activities that the code under test starts are not launched on
 * their own, so each test pops the started intent and builds the activity from it.
 */
package com.jalrolix.mocha.fragment.musickeeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.mocha.activity.SearchSongActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;

import com.natcom.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The stranger tab binds its views (TabStrangerFragment_ViewBinding) and pages its two room lists. */
@RunWith(RobolectricTestRunner.class)
public class TabStrangerFragmentTest {
    /**
     * Account used by the first test only; the other tests sign in with their own numbers, so each
     * works on a separate account.
     */
    private static final String NUMBER = "50934000811";

    /**
     * Both page titles must be among the visible texts at once, which means the tab lays out both
     * of its room lists.
     */
    @Test
    public void tabShowsItsTwoPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only this test starts the servers before signing in.
        StartApp.startServers(app);
        StartApp.signIn(NUMBER);
        // The extra picks which module the activity hosts; the later tests open the tab with the
        // same extra.
        Activity activity = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=13");
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        // The failure message is the whole list of visible texts, so a missing title can be
        // compared against what actually showed.
        assertTrue(texts.toString(), texts.contains(activity.getString(com.natcom.superapp.R.string.listen_together))
                && texts.contains(activity.getString(com.natcom.superapp.R.string.talk_together)));
    }

    /**
     * Polls for up to 160 rounds. Each round sleeps 25 ms of real time for background threads and
     * advances the main looper by 50 ms, so the cap is about 4 s of wall time and 8 s of looper
     * time. It returns quietly on timeout and leaves the failure to the assertion that follows.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 160 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The phone's songs, as a user reaches them from the stranger tab's add button, with the media
     * store listing the one file; returns once the song with that name shows.
     */
    private static SearchSongActivity deviceSongs(File file, String name) throws Exception {
        // Every query to the media store authority returns the same single row, whatever its uri,
        // projection, selection or order. The row has only the DATA column, holding the file's
        // absolute path, so the song list can come only from that path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA});
                rows.addRow(new Object[]{file.getAbsolutePath()});
                return rows;
            }
            // The song list only reads, so the other provider calls return null or zero.
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        Activity tab = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=13");
        tab.findViewById(com.natcom.superapp.R.id.ivAddFriend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the queue; the search screen is then
        // built from that exact intent, so it sees whatever extras the tab put in it.
        Intent pick = shadowOf(tab).getNextStartedActivity();
        SearchSongActivity search = Robolectric.buildActivity(SearchSongActivity.class, pick).setup().get();
        // Switches the search screen from its default list to the songs on the phone, which come
        // through the provider above.
        search.findViewById(com.natcom.superapp.R.id.btn_device_songs).performClick();
        waitFor(() -> shows(search, name));
        return search;
    }

    /**
     * Matches whole visible texts only, so a title that merely contains the text does not count.
     */
    private static boolean shows(Activity activity, String text) {
        return StartApp.visibleTexts(activity.getWindow().getDecorView()).contains(text);
    }

    /**
     * One user posts a "listen together" room with a song picked on the invite screen; another
     * user sees the room in the tab and joins it.
     */
    @Test
    public void roomPostedByOneUserIsJoinedByAnother() throws Exception {
        // This user posts the room; the second user below must see it through the server.
        StartApp.signIn("50934000812");
        Activity tab = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=13");
        tab.findViewById(com.natcom.superapp.R.id.ivAddFriend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(tab).getNextStartedActivity();
        // Guards that the add button leads to song search before the test relies on that screen.
        assertEquals(SearchSongActivity.class.getName(), pick.getComponent().getClassName());
        SearchSongActivity search = Robolectric.buildActivity(SearchSongActivity.class, pick).setup().get();
        waitFor(() -> shows(search, "Harbour Nights"));
        View song = StartApp.findText(search.getWindow().getDecorView(), "Harbour Nights");
        while (!song.hasOnClickListeners()) song = (View) song.getParent();
        // The climb above stops at the first ancestor with a click listener, which is the song's
        // row rather than its title text.
        song.performClick();
        waitFor(search::isFinishing);
        // The result is not routed back on its own, so the search screen's result code and intent
        // are handed to the tab the way onActivityResult would get them.
        shadowOf(tab).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The posted room shows the song name and singer joined by " - ".
        waitFor(() -> shows(tab, "Harbour Nights - The Harbour Lights"));
        // The poster's own room stays in the waiting state until someone joins it.
        assertTrue(shows(tab, "Awaiting pairing"));

        // Signing in with another number switches the app's current account; from here on the tab
        // is seen as the second user.
        StartApp.signIn("50934000813");
        Activity other = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=13");
        // The refresh reloads the room list, which is how the second user gets the room that was
        // just posted.
        other.findViewById(com.natcom.superapp.R.id.ivRefresh).performClick();
        // Waits until the room is listed without the waiting label, which only the poster sees.
        waitFor(() -> shows(other, "Harbour Nights - The Harbour Lights") && !shows(other, "Awaiting pairing"));
        assertTrue(shows(other, "Harbour Nights - The Harbour Lights"));
        assertTrue(shows(other, "50934000812"));
        // Climbs from the title text to the room row, the first ancestor that holds the second
        // seat's avatar.
        View room = StartApp.findText(other.getWindow().getDecorView(), "Harbour Nights - The Harbour Lights");
        while (room.findViewById(com.natcom.superapp.R.id.ivAvatarTwo) == null) room = (View) room.getParent();
        room.findViewById(com.natcom.superapp.R.id.ivAvatarTwo).performClick();
        // Joining is asynchronous, so this waits for the chat screen's intent before popping it.
        waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
        Intent chat = shadowOf(other).getNextStartedActivity();
        assertEquals("com.jalrolix.mocha.activity.ChatActivity", chat.getComponent().getClassName());
        ApplicationController app = (ApplicationController) other.getApplication();
        // The chat opened by joining must be a thread with the poster's number; the id extra is
        // read with -1 when absent, which matches no thread.
        assertTrue(app.getMessageBusiness().findThreadById(chat.getIntExtra("id", -1)).getPhoneNumbers().contains("50934000812"));
    }

    /**
     * A song on the phone (a small MP3 that the media store lists) is picked from the invite
     * screen's "songs on your phone" and uploaded: the dialog tells the upload finished, and
     * "Use it" hands back the stand-in's copy, which holds the file's bytes.
     */
    @Test
    public void songOnThePhoneIsUploaded() throws Exception {
        StartApp.signIn("50934000814");
        // The file name without its extension is the song name the list shows.
        File file = new File(Environment.getExternalStorageDirectory(), "Music/Quiet Shore.mp3");
        file.getParentFile().mkdirs();
        // Eight blocks of 417 bytes, 3336 bytes in all. Each block starts with the same three
        // bytes; the last block starts at 2919, so its header ends at 2921, inside the array.
        byte[] mp3 = new byte[417 * 8];
        for (int at = 0; at < mp3.length; at += 417) {
            mp3[at] = (byte) 0xFF;
            mp3[at + 1] = (byte) 0xFB;
            mp3[at + 2] = (byte) 0x90;
        }
        Files.write(file.toPath(), mp3);
        // Returns only after the song with that name appears in the phone's list.
        SearchSongActivity search = deviceSongs(file, "Quiet Shore");
        View song = StartApp.findText(search.getWindow().getDecorView(), "Quiet Shore");
        while (!song.hasOnClickListeners()) song = (View) song.getParent();
        song.performClick();
        // The upload runs in the background, so this waits for the latest dialog and for its text
        // to reach the finished state.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Upload finished"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // On failure the message lists the dialog's texts.
        assertTrue(StartApp.visibleTexts(dialog).toString(), shows(dialog, "Upload finished"));
        StartApp.findText(dialog, "Use it").performClick();
        waitFor(search::isFinishing);
        // The chosen song comes back as a serialized MediaModel under the song_object extra.
        MediaModel uploaded = (MediaModel) shadowOf(search).getResultIntent().getSerializableExtra("song_object");
        assertEquals("Quiet Shore", uploaded.getName());
        // Downloading the returned url and comparing every byte shows the upload kept the file
        // whole.
        try (InputStream in = new URL(uploaded.getMedia_url()).openStream()) {
            assertTrue(Arrays.equals(mp3, in.readAllBytes()));
        }
    }

    /** A song in the "Zing MP3" folder that the media store also lists shows once among the phone's songs. */
    @Test
    public void songInMusicFolderIsListedOnce() throws Exception {
        StartApp.signIn("50934005808");
        // A folder the app also scans for music, so the same file can be found both by path and
        // through the media store row.
        File file = new File(Environment.getExternalStorageDirectory(), "Zing MP3/Night Ferry.mp3");
        file.getParentFile().mkdirs();
        // Four bytes are enough here; only the listing is checked, not the upload.
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0});
        SearchSongActivity search = deviceSongs(file, "Night Ferry");
        List<String> texts = StartApp.visibleTexts(search.getWindow().getDecorView());
        // A count of 2 would mean the folder scan and the media store row were both shown; the
        // message lists every visible text.
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "Night Ferry"));
    }

    /**
     * People nearby, from the stranger tab's menu: a neighbour who looked before is listed to the
     * next user who opens the list, with the name and status of the own profile; a tap on the row
     * opens the chat with the neighbour, a tap on the name opens the neighbour.
     */
    @Test
    public void nearbyFriendsListsANeighbour() throws Exception {
        // Granting location up front lets the nearby list locate the user without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        StartApp.signIn("50934000821");
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // The status is set on the account's stored user info directly, not through the profile
        // screen.
        app.getAccountManager().getUserInfo().setStatus("Out for a walk");   // the status the account keeps
        // The name typed here is what the second user must see in the nearby list.
        Activity edit = StartApp.open("com.jalrolix.mocha.fragment.setting.EditProfileFragment", "");
        ((EditText) edit.findViewById(com.natcom.superapp.R.id.edit_name)).setText("Mai Lan");
        ((TextView) edit.findViewById(com.natcom.superapp.R.id.tv_date)).setText("10/12/1990");
        // Continue saves the profile; waiting until the screen finishes ensures the save went
        // through.
        edit.findViewById(com.natcom.superapp.R.id.btn_continue).performClick();
        waitFor(edit::isFinishing);
        // The first user opens the nearby list too, which is what makes them a neighbour who
        // looked before.
        Activity neighbour = StartApp.open("com.jalrolix.mocha.activity.SettingActivity", "fragment=14");
        refreshNearby(neighbour);
        // The progress view hides when the nearby load is done.
        waitFor(() -> neighbour.findViewById(com.natcom.superapp.R.id.layout_progress_music).getVisibility() != View.VISIBLE);

        StartApp.signIn("50934000822");
        Activity tab = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=13");
        // The more button opens a menu dialog, whose nearby friends entry is tapped by its shown
        // text.
        tab.findViewById(com.natcom.superapp.R.id.iv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tab.getString(com.natcom.superapp.R.string.nearby_friends));
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is built from the intent the menu started, the same way a user
        // reaches it from the tab.
        Activity nearby = Robolectric.buildActivity(SettingActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        refreshNearby(nearby);
        waitFor(() -> shows(nearby, "Mai Lan"));
        assertTrue(StartApp.visibleTexts(nearby.getWindow().getDecorView()).toString(), shows(nearby, "Mai Lan") && shows(nearby, "Out for a walk"));
        // Tapping the status text, not the name, counts as a tap on the row.
        StartApp.clickText(nearby.getWindow().getDecorView(), "Out for a walk");   // the row
        Intent chat = shadowOf(nearby).getNextStartedActivity();
        assertEquals("com.jalrolix.mocha.activity.ChatActivity", chat.getComponent().getClassName());
        // The opened chat thread must hold the neighbour's number.
        assertTrue(app.getMessageBusiness().findThreadById(chat.getIntExtra("id", -1)).getPhoneNumbers().contains("50934000821"));
        StartApp.clickText(nearby.getWindow().getDecorView(), "Mai Lan");
        Intent profile = shadowOf(nearby).getNextStartedActivity();
        assertEquals("com.jalrolix.mocha.activity.ContactDetailActivity", profile.getComponent().getClassName());
        // The profile screen gets the neighbour's number under the STRANGER_PHONE_NUMBER extra.
        assertEquals("50934000821", profile.getStringExtra("STRANGER_PHONE_NUMBER"));
    }

    /**
     * Searching inside the filter layout picks the refresh button in that bar rather than the
     * first view with that id anywhere in the window.
     */
    private static void refreshNearby(Activity nearby) {
        nearby.findViewById(com.natcom.superapp.R.id.layoutFilter).findViewById(com.natcom.superapp.R.id.ivRefresh).performClick();
    }

    /**
     * Takes any root view, so dialogs, whose windows belong to no activity under test, can be read
     * too.
     */
    private static boolean shows(View root, String text) {
        return StartApp.visibleTexts(root).contains(text);
    }
}
