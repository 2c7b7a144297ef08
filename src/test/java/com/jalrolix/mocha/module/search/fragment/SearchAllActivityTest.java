package com.jalrolix.mocha.module.search.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.module.search.activity.SearchAllActivity;
import com.natcom.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The search screen searches the KEYWORD it is opened with: the result tabs show and each tab holds the keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchAllActivityTest {

    @Test
    public void keywordExtraReachesEveryTab() throws Exception {
        StartApp.signIn("50934000911");
        SearchAllActivity activity = (SearchAllActivity) StartApp.open(SearchAllActivity.class.getName(), "KEYWORD=natcom,POSITION=247");
        for (int i = 0; i < 60 && activity.getSupportFragmentManager().getFragments().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));   // the key waits 300 ms
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isResultVisible());
        int pages = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof SearchFragment)) continue;
            assertEquals("natcom", ((SearchFragment) fragment).keySearch);
            pages++;
        }
        assertTrue(pages > 1);
    }
}
