package com.jalrolix.mocha.module.keeng.hot;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import home.ui.HomeFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class MusicHomeFragmentTest {

    /** The music tab of the home bar, once shown, inflates its list from the view stub. */
    @Test
    public void musicTabInflatesItsList() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        HomeFragmentTest.seedConfig(app, "{\"tab.music\":\"1\"}",
                "[{\"tabType\":\"tab_music\",\"status\":1,\"name\":\"music\",\"id\":\"tab_music\",\"url\":\"http://localhost/\"}]");
        StartApp.signIn("50934000815");
        HomeActivity home = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
        ViewPager pager = home.findViewById(R.id.home_fragment_view_pager);
        FragmentPagerItemAdapter adapter = (FragmentPagerItemAdapter) pager.getAdapter();
        int music = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            if (adapter.getPage(i) instanceof MusicHomeFragment) music = i;
        }
        assertTrue(music >= 0);
        Fragment page = adapter.getPage(music);
        assertNotNull(page.getView().findViewById(R.id.recycler_view));
        assertNotNull(page.getView().findViewById(R.id.swipe_refresh_layout));
    }
}
