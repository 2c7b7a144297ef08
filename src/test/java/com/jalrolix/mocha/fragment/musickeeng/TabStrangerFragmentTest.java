package com.jalrolix.mocha.fragment.musickeeng;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.natcom.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The stranger tab binds its views (TabStrangerFragment_ViewBinding) and pages its two room lists. */
@RunWith(RobolectricTestRunner.class)
public class TabStrangerFragmentTest {
    private static final String NUMBER = "50934000811";

    @Test
    public void tabShowsItsTwoPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.startServers(app);
        StartApp.signIn(NUMBER);
        Activity activity = StartApp.open("com.jalrolix.mocha.module.ModuleActivity", "TYPE=13");
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(activity.getString(com.natcom.superapp.R.string.listen_together))
                && texts.contains(activity.getString(com.natcom.superapp.R.string.talk_together)));
    }
}
