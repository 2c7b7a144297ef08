package com.jalrolix.mocha.module.keeng.detail2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalrolix.mocha.module.keeng.TabKeengActivity;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.natcom.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailFragmentTest {

    /** Back at once after an album opens: its load, posted 300 ms on, does not run on the closed screen. */
    @Test
    public void backRightAfterAnAlbumOpens() throws Exception {
        StartApp.signIn("50934005401");
        AllModel album = new AllModel();
        album.setId(301);
        album.setType(2);
        album.setName("Harbour Nights");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabKeengActivity.class)
                .putExtra("TYPE", 171).putExtra("DATA", album);
        ActivityController<TabKeengActivity> controller = Robolectric.buildActivity(TabKeengActivity.class, intent).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // the closed screen must not load the album: its answer would throw here (not attached)
        for (int i = 0; i < 60; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
