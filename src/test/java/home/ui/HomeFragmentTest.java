package home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.helper.home.HomeTab;
import com.jalrolix.mocha.module.security.fragment.SecurityCenterFragment;
import com.jalrolix.mocha.fragment.home.WapHomeFragment;
import com.natcom.start.StartApp;
import com.natcom.superapp.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** After sign-in the home screen builds its tabs from the server's config; each tab starts. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private static final String NUMBER = "50934000701";

    /** The config the stand-in serves (GET_CONFIG), which the app fetches when it signs in. */
    public static void seedConfig(ApplicationController app, String values, String tabs) {
        try {
            StartApp.startServers(app);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StartApp.servers.api.config.set(values, tabs);
        // HomeTab keeps the application of the first test of this JVM (each test has a new one).
        try {
            java.lang.reflect.Field instance = HomeTab.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String tab(String type, int status) {
        return "{\"tabType\":\"" + type + "\",\"status\":" + status + ",\"name\":\"" + type
                + "\",\"id\":\"" + type + "\",\"url\":\"http://localhost/\"}";
    }

    private static ViewPager pager(HomeActivity activity) {
        return activity.findViewById(R.id.home_fragment_view_pager);
    }

    @Test
    public void tabsBuildFromStoredConfigAndEachStarts() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        // Music, strangers, video and movie are off: their pages don't inflate yet (media's
        // layouts: requests/media.md).
        seedConfig(app, "{\"tab.selfcare\":\"1\",\"tab.kore\":\"1\",\"tab.music\":\"0\",\"tab.stranger\":\"0\","
                        + "\"tab.video\":\"0\",\"tab.movie\":\"0\"}",
                "[" + tab("tab_hot", 1) + "," + tab("tab_news", 1) + "," + tab("tab_tiins", 1) + ","
                        + tab("tab_selfcare", 1) + "," + tab("tab_kore_kliyan", 1) + "," + tab("tab_wap", 1) + "]");
        StartApp.signIn(NUMBER);
        ViewPager pager = pager((HomeActivity) StartApp.open(HomeActivity.class.getName(), ""));
        FragmentPagerItemAdapter adapter = (FragmentPagerItemAdapter) pager.getAdapter();
        assertEquals(8, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = adapter.getPage(i);
            assertNotNull("page " + i, page == null ? null : page.getView());
        }
    }

    /**
     * The stand-in grants the account security and call-out: the bar's security tab (after home and
     * chat) opens the centre, and the home's call-out entry its screen.
     */
    @Test
    public void grantedSecurityTabAndCallOutEntryOpen() throws Exception {
        String number = "50934000702";
        seedConfig((ApplicationController) RuntimeEnvironment.getApplication(),
                "{\"tab.security\":\"1\",\"feature.security\":\"1\"}", "[" + tab("tab_security", 1) + "]");
        StartApp.servers.api.config.setRights(number, "security", "callout");
        StartApp.signIn(number);
        HomeActivity activity = (HomeActivity) StartApp.open(HomeActivity.class.getName(), "");
        ViewGroup bar = activity.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        bar.getChildAt(2).performClick();
        ViewPager pager = pager(activity);
        assertEquals(SecurityCenterFragment.class, ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(pager.getCurrentItem()).getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the entry lets one tap through per 600 ms
        StartApp.clickText(activity.getWindow().getDecorView(), activity.getString(R.string.title_mocha_callout));
        assertEquals(AVNOActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tab switched off stays out of the bar; a start intent opens a tab at its bar position. */
    @Test
    public void offTabLeftOutAndStartTabOpensAtItsPosition() throws Exception {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        seedConfig(app, "{\"tab.kore\":\"1\"}", "[" + tab("tab_kore_kliyan", 0) + "," + tab("tab_wap", 1) + "]");
        StartApp.signIn(NUMBER);
        ViewPager pager = pager((HomeActivity) StartApp.open(HomeActivity.class.getName(), "HOME_TAB_ENUM=tab_wap"));
        FragmentPagerItemAdapter adapter = (FragmentPagerItemAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(WapHomeFragment.class, adapter.getPage(2).getClass());
        assertEquals(TabMobileFragment.class, adapter.getPage(1).getClass());
    }
}
