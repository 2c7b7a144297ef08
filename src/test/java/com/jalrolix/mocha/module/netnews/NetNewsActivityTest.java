package com.jalrolix.mocha.module.netnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jalrolix.mocha.module.netnews.activity.NetNewsActivity;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A news category whose list the news server does not give stops loading and offers a retry. */
@RunWith(RobolectricTestRunner.class)
public class NetNewsActivityTest {

    @Test
    public void categoryListFailureShowsRetry() throws Exception {
        StartApp.signIn("50934000921");
        NetNewsActivity activity = (NetNewsActivity) StartApp.open(NetNewsActivity.class.getName(), "KEY_TAB=11,CATEGORY_ID=3,CATEGORY_NAME=Sport");
        View loading = activity.findViewById(R.id.loadingView);
        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.news_load_failed)));
    }
}
