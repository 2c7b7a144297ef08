/*
 * Robolectric tests for the search screen. Each test opens SearchAllActivity with a KEYWORD and
 * pumps the main looper until its result fragments exist or their rows hold the expected texts.
 * allPageTexts collects the "all" page by scrolling its list row by row, because unbound rows have
 * no views. The tests cover passing the keyword to every SearchFragment, mixing results from
 * several sources, dropping answers that arrive for an old keyword, and unregistering the pages
 * from the app's TabVideoListenerHub on destroy.
 */
package com.jalrolix.mocha.module.search.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import app.tabvideo.listener.TabVideoListenerHub;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.search.activity.SearchAllActivity;
import com.jalrolix.mocha.module.search.event.KeySearchChangeEvent;
import com.natcom.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchAllActivityTest {

    /** The search screen searches the KEYWORD it is opened with: the result tabs show and each tab holds the keyword. */
    @Test
    public void keywordExtraReachesEveryTab() throws Exception {
        StartApp.signIn("50934000911");
        SearchAllActivity activity = (SearchAllActivity) StartApp.open(SearchAllActivity.class.getName(), "KEYWORD=natcom,POSITION=247");
        // Fragments only appear after the keyword's 300 ms delay. This allows up to 60 × 50 ms = 3
        // seconds of looper time and stops early once any fragment is present.
        for (int i = 0; i < 60 && activity.getSupportFragmentManager().getFragments().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));   // the key waits 300 ms
        }
        // A final idle runs whatever the last clock advance posted, so every tab's fragment is
        // attached before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isResultVisible());
        int pages = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof SearchFragment)) continue;
            assertEquals("natcom", ((SearchFragment) fragment).keySearch);
            pages++;
        }
        // More than one SearchFragment must carry the keyword, so a single tab holding it does not
        // pass.
        assertTrue(pages > 1);
    }

    /**
     * The "all" page shows the music and news results of the keyword beside the videos: the
     * songs of the music search, the articles of the news and Tiin searches, the uploaded video.
     */
    @Test
    public void allPageShowsMusicAndNewsBesideVideos() throws Exception {
        StartApp.signIn("50934000912");
        // The uploaded track's title supplies "Harbour at dawn". The loop below needs it together
        // with the music and news titles before it stops early.
        StartApp.servers.catalog.upload("50934000913", "Harbour at dawn", "Boats leaving before sunrise", "music",
                new byte[]{1, 2, 3}, StartApp.servers.api.baseUrl());
        SearchAllActivity activity = (SearchAllActivity) StartApp.open(SearchAllActivity.class.getName(), "KEYWORD=harbour,POSITION=247");
        List<String> texts = new ArrayList<>();
        // This allows at most 120 rounds. The page's texts are re-read each round, because later
        // answers can add or reorder rows.
        for (int i = 0; i < 120 && !(texts.contains("Harbour at dawn") && texts.contains("Harbour Nights")
                && texts.contains("Harbour festival draws record crowds")); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            texts = allPageTexts(activity);
        }
        assertTrue(texts.toString(), texts.contains("Harbour at dawn"));
        assertTrue(texts.toString(), texts.contains("Harbour Nights"));
        assertTrue(texts.toString(), texts.contains("Harbour festival draws record crowds"));
    }

    /**
     * A new keyword typed while the sources still answer the one before: those late answers do
     * not fill the "all" page of the new keyword.
     */
    @Test
    public void lateAnswersOfTheKeywordBeforeStayOut() throws Exception {
        StartApp.signIn("50934005400");
        SearchAllActivity activity = (SearchAllActivity) StartApp.open(SearchAllActivity.class.getName(), "KEYWORD=harbour,POSITION=247");
        // 900 ms covers the 300 ms key delay plus the 500 ms source delay, so the requests for the
        // first keyword are sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));   // the key 300 ms, the sources 500 ms more
        // The real sleep lets those answers arrive and queue on the main looper unprocessed, so
        // they are handled only after the keyword has changed.
        Thread.sleep(1500);   // their answers wait on the main looper
        KeySearchChangeEvent event = new KeySearchChangeEvent();
        event.setKeySearch("zzqx");
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The new keyword goes only to added SearchFragments, the same way a key change event
            // would reach them.
            if (fragment instanceof SearchFragment && fragment.isAdded()) ((SearchFragment) fragment).onKeySearchUpdated(event);
        }
        // This is a fixed 60 rounds rather than a condition, so the queued late answers and the
        // new keyword's answers all get processed before the check.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        List<String> texts = allPageTexts(activity);
        // "Harbour Nights" belongs to the first keyword's results, so its presence would mean a
        // late answer had filled the new page.
        assertFalse(texts.toString(), texts.contains("Harbour Nights"));
    }

    /** Leaving the search screen lets go of its pages: the app-wide video event hub keeps none of them. */
    @Test
    public void closedSearchPagesLeaveTheVideoEventHub() throws Exception {
        StartApp.signIn("50934006000");
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, SearchAllActivity.class.getName())
                .putExtra("KEYWORD", "natcom").putExtra("POSITION", 247);
        ActivityController<SearchAllActivity> controller = Robolectric.buildActivity(SearchAllActivity.class, intent).setup();
        SearchAllActivity activity = controller.get();
        for (int i = 0; i < 60 && activity.getSupportFragmentManager().getFragments().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> pages = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchFragment) pages.add(fragment);
        }
        assertFalse(pages.isEmpty());
        // The activity is taken through pause, stop and destroy, and then the looper is idled so
        // that any cleanup posted during destroy runs.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The hub's listeners field is read by reflection. The test depends on its name and on its
        // holding a List.
        Field field = TabVideoListenerHub.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(app.getTabVideoEventDispatcher());
        for (Fragment page : pages) {
            // The page's class name labels a failed check, so it is clear which fragment stayed
            // registered.
            assertFalse(page.getClass().getSimpleName(), listeners.contains(page));
        }
    }

    /** The texts of every row of the "all" page, scrolling through it. */
    private static List<String> allPageTexts(SearchAllActivity activity) {
        List<String> texts = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only an attached "all" page with a view is read; other tabs are skipped.
            if (!(fragment instanceof SearchAllSuggestFragment) || fragment.getView() == null) continue;
            RecyclerView list = fragment.getView().findViewById(com.natcom.superapp.R.id.recycler_view);
            if (list == null || list.getAdapter() == null) continue;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                // After scrolling, a row can still be unbound, so a null row is skipped rather
                // than failing.
                View row = list.getLayoutManager().findViewByPosition(i);
                if (row != null) texts.addAll(StartApp.visibleTexts(row));
            }
        }
        return texts;
    }
}
