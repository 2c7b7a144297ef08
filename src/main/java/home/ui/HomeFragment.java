package home.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.call.CallSignalHelper;
import app.call.ServerConfig;
import app.onmedia.hot.OnMediaHotFragment;
import app.listener.OnEmptyListener;
import app.listener.OnIndexChangedListener;
import app.listener.LoadDataListener;
import c.g.b.menu.AppEventHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import app.core.base.model.home.AppItem;
import app.platform.logging.AppLogger;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.natcom.superapp.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.fragment.home.WapHomeFragment;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.fragment.musickeeng.TabStrangerFragment;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.helper.home.HomeTab;
import com.jalrolix.mocha.module.keeng.hot.MusicHomeFragment;
import com.jalrolix.mocha.module.loyalty.ui.home.HomeKoreKliyanFragment;
import com.jalrolix.mocha.module.security.fragment.SecurityCenterFragment;
import com.jalrolix.mocha.module.selfcare.fragment.SCHomeFragment;
import com.jalrolix.mocha.module.tiin.maintiin.fragment.TabTiinFragment;
import com.jalrolix.mocha.v5.home.fragment.TabHomeFragmentV2;
import com.jalrolix.mocha.v5.home.fragment.TabMovieFragmentV2;
import com.jalrolix.mocha.v5.home.fragment.TabNewsFragmentV2;
import com.jalrolix.mocha.v5.home.fragment.TabVideoFragmentV2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeFragment extends Fragment implements BottomNavigationBar.OnTabSelectedListener, OnIndexChangedListener, ServerConfig.ConfigListener, LoadDataListener, OnEmptyListener {
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * The static field holds a Fragment and its Activity, so it is set only while the fragment is
     * resumed or visible.
     */
    @SuppressLint("StaticFieldLeak")
    private static HomeFragment currentInstance;
    private boolean userScrolling;
    private int currentPage = 0;
    private static final int WAP_ICON_LAYER = 1;
    private final HashMap<Integer, LayerDrawable[]> wapIcons = new HashMap<>();
    private int unreadMessages = 0;
    private HomeActivity homeActivity;
    private ApplicationController appController;
    private Resources resources;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private ArrayList<AppItem> tabItems;
    private BottomNavigationBar bottomNavigationBar;
    private TextBadgeItem homeTab, chatTab, hotTab, videoTab, movieTab, musicTab, newsTab, securityTab, tiinTab, koreTab;
    private boolean tabVisible = false;
    private int strangerTabIndex = -1;

    private void updateVideoAlert() {
        // Badge items are null until setupBottomTabs runs. onLoadDataComplete can arrive before the tabs
        // are built, so the null check is needed.
        if (videoTab != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The badge state depends on whether the time stored by onVideoTabSelected
                    // falls today, per TimeHelper.isToday. 0 is the default when the key was never
                    // written.
                    if (TimeHelper.isToday(appController.getPref().getLong("PREF_LAST_SHOW_ALERT_TAB_VIDEO", 0))) {
                        videoTab.hide(false);
                    } else {
                        videoTab.show(false);
                    }
                }
            });
        }
    }

    private void setupBottomTabs() {
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar.clearAll();
        homeTab = new TextBadgeItem();
        homeTab.setBorderWidth(1);
        homeTab.setBackgroundColorResource(R.color.red);
        homeTab.setText("0");
        homeTab = homeTab.setHideOnSelect(false);
        homeTab = homeTab.hide(false);

        chatTab = new TextBadgeItem();
        chatTab.setBorderWidth(1);
        chatTab.setBackgroundColorResource(R.color.red);
        chatTab.setText("0");
        chatTab = chatTab.setHideOnSelect(false);
        chatTab = chatTab.hide(false);

        hotTab = new TextBadgeItem();
        hotTab.setBorderWidth(1);
        hotTab.setBackgroundColorResource(R.color.red);
        hotTab.setText("N");
        hotTab = hotTab.setHideOnSelect(false);
        hotTab = hotTab.hide(false);

        videoTab = new TextBadgeItem();
        videoTab.setBorderWidth(1);
        videoTab.setBackgroundColorResource(R.color.red);
        videoTab.setText("N");
        videoTab = videoTab.setHideOnSelect(false);
        videoTab = videoTab.hide(false);

        movieTab = new TextBadgeItem();
        movieTab.setBorderWidth(1);
        movieTab.setBackgroundColorResource(R.color.red);
        movieTab.setText("N");
        movieTab = movieTab.setHideOnSelect(false);
        movieTab = movieTab.hide(false);

        musicTab = new TextBadgeItem();
        musicTab.setBorderWidth(1);
        musicTab.setBackgroundColorResource(R.color.red);
        musicTab.setText("N");
        musicTab = musicTab.setHideOnSelect(false);
        musicTab = musicTab.hide(false);

        newsTab = new TextBadgeItem();
        newsTab.setBorderWidth(1);
        newsTab.setBackgroundColorResource(R.color.red);
        newsTab.setText("N");
        newsTab = newsTab.setHideOnSelect(false);
        newsTab = newsTab.hide(false);

        tiinTab = new TextBadgeItem();
        tiinTab.setBorderWidth(1);
        tiinTab.setBackgroundColorResource(R.color.red);
        tiinTab.setText("N");
        tiinTab = tiinTab.setHideOnSelect(false);
        tiinTab = tiinTab.hide(false);

        securityTab = new TextBadgeItem();
        securityTab.setBorderWidth(1);
        securityTab.setBackgroundColorResource(R.color.red);
        securityTab.setText("N");
        securityTab = securityTab.setHideOnSelect(false);
        securityTab = securityTab.hide(false);

        koreTab = new TextBadgeItem();
        koreTab.setBorderWidth(1);
        koreTab.setBackgroundColorResource(R.color.red);
        koreTab.setText("N");
        koreTab = koreTab.setHideOnSelect(false);
        koreTab = koreTab.hide(false);

        // The list is cleared and reused rather than replaced, so any reader still holding the old
        // reference sees the new contents.
        if (tabItems == null) {
            tabItems = new ArrayList<>();
        } else {
            tabItems.clear();
        }
        wapIcons.clear();
        FragmentPagerItems.Creator pagerItemsBuilder = new FragmentPagerItems.Creator(homeActivity);
        // The order of this list sets the order of every tab after home and chat. Its
        // CopyOnWriteArrayList type lets it be read here while other code changes it.
        CopyOnWriteArrayList<AppItem> tabList = HomeTab.getInstance(appController).getTabs();

        // Tab home
        pagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.tab_home), TabHomeFragmentV2.class));
        tabItems.add(new AppItem(HomeTab.TabType.tab_home, 1));
        BottomNavigationItem homeItem = new BottomNavigationItem(R.drawable.ic_tab_home_v1, resources.getString(R.string.tab_home));
        homeItem.setActiveColorResource(R.color.home_tab_home);
        homeItem.setBadgeItem(homeTab);
        bottomNavigationBar.addItem(homeItem);

        // Tab chat
        pagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.tab_mobile), TabMobileFragment.class));
        tabItems.add(new AppItem(HomeTab.TabType.tab_chat, 1));
        BottomNavigationItem chatItem = new BottomNavigationItem(R.drawable.ic_tab_chat_v1, resources.getString(R.string.tab_mobile));
        chatItem.setActiveColorResource(R.color.home_tab_chat);
        chatItem.setBadgeItem(chatTab);
        bottomNavigationBar.addItem(chatItem);

        /*Set bitmap*/
        HashMap<Integer, AppItem> iconLoad = new HashMap<>();

        for (int i = 0; i < tabList.size(); i++) {
            AppItem mAppItem = tabList.get(i);
            // A tab that the user switched off in the tab settings stays out of the bar.
            if (mAppItem.getStatus() != 1) continue;

            switch (mAppItem.getTabType()) {
                case tab_hot:
                    if (appController.getServerConfig().isHotTabEnabled()) {
                        pagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.tab_onmedia), OnMediaHotFragment.class));
                        tabItems.add(mAppItem);
                        BottomNavigationItem hotItem = new BottomNavigationItem(R.drawable.ic_tab_hot_v5_selected, resources.getString(R.string.tab_onmedia));
                        hotItem.setInactiveIconResource(R.drawable.ic_bottom_tab_hot_v5);
                        hotItem.setActiveColorResource(R.color.home_tab_home);
                        hotItem.setBadgeItem(hotTab);
                        bottomNavigationBar.addItem(hotItem);
                    }
                    break;

                case tab_movie:
                    if (appController.getServerConfig().isMovieTabEnabled()) {
                        pagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.tab_movie), TabMovieFragmentV2.class));
                        tabItems.add(mAppItem);
                        // When isMovieAppEnabled is true, the item is built with 0 in place of a
                        // title string.
                        if (appController.getAccountManager().isMovieAppEnabled()) {
                            BottomNavigationItem movieItem = new BottomNavigationItem(R.drawable.ic_tab_5dmax, 0);
                            movieItem.setActiveColorResource(R.color.home_tab_5dmax);
                            movieItem.setBadgeItem(movieTab);
                            bottomNavigationBar.addItem(movieItem);
                        } else {
                            BottomNavigationItem movieItem = new BottomNavigationItem(R.drawable.ic_tab_movie_v5, resources.getString(R.string.tab_movie));
                            movieItem.setActiveColorResource(R.color.home_tab_movie);
                            movieItem.setBadgeItem(movieTab);
                            bottomNavigationBar.addItem(movieItem);
                        }
                    }
                    break;

                case tab_music:
                    if (appController.getServerConfig().isMusicTabEnabled()) {
                        pagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.tab_music_keeng), MusicHomeFragment.class));
                        tabItems.add(mAppItem);
                        BottomNavigationItem musicItem = new BottomNavigationItem(R.drawable.ic_tab_music_v5_selected, resources.getString(R.string.tab_music_keeng));
                        musicItem.setInactiveIconResource(R.drawable.ic_bottom_tab_music_v5);
                        musicItem.setActiveColorResource(R.color.home_tab_chat);
                        musicItem.setBadgeItem(musicTab);
                        bottomNavigationBar.addItem(musicItem);
                    }
                    break;

                case tab_video:
                    if (appController.getServerConfig().isVideoTabEnabled()) {
                        pagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.tab_video), TabVideoFragmentV2.class));
                        tabItems.add(mAppItem);
                        BottomNavigationItem videoItem = new BottomNavigationItem(R.drawable.ic_tab_video_v5, resources.getString(R.string.tab_video));
                        videoItem.setActiveColorResource(R.color.home_tab_video);
                        videoItem.setBadgeItem(videoTab);
                        bottomNavigationBar.addItem(videoItem);
                    }
                    break;

                case tab_news:
                    if (appController.getServerConfig().isNewsTabEnabled()) {
                        pagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.tab_news), TabNewsFragmentV2.class));
                        tabItems.add(mAppItem);
                        BottomNavigationItem newsItem = new BottomNavigationItem(R.drawable.ic_tab_netnews_v5, 0);
                        newsItem.setActiveColorResource(R.color.home_tab_news);
                        newsItem.setBadgeItem(newsTab);
                        bottomNavigationBar.addItem(newsItem);
                    }
                    break;

                // The stranger tab is added without a badge item, and so is the selfcare tab.
                case tab_stranger:
                    if (appController.getServerConfig().isStrangerTabEnabled()) {
                        pagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.tab_stranger), TabStrangerFragment.class));
                        tabItems.add(mAppItem);
                        BottomNavigationItem strangerItem = new BottomNavigationItem(R.drawable.ic_tab_stranger_v5_selected, resources.getString(R.string.tab_stranger));
                        strangerItem.setInactiveIconResource(R.drawable.ic_bottom_tab_stranger_v5);
                        strangerItem.setActiveColorResource(R.color.home_tab_video);
                        bottomNavigationBar.addItem(strangerItem);
                        // The index in the bar: the tab just added, after every enabled tab before it.
                        strangerTabIndex = tabItems.size() - 1;
                    }
                    break;

                case tab_tiins:
                    if (appController.getServerConfig().isTiinTabEnabled()) {
                        pagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.tab_tiin), TabTiinFragment.class));
                        tabItems.add(mAppItem);
                        BottomNavigationItem tiinItem = new BottomNavigationItem(R.drawable.ic_tab_tiin_v5, 0);
                        tiinItem.setActiveColorResource(R.color.home_tab_tiin);
                        tiinItem.setBadgeItem(tiinTab);
                        bottomNavigationBar.addItem(tiinItem);
                    }
                    break;
                case tab_selfcare:
                    if (appController.getServerConfig().isSelfcareTabEnabled()) {
                        pagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.sc_tab_name), SCHomeFragment.class));
                        tabItems.add(mAppItem);
                        BottomNavigationItem selfcareItem = new BottomNavigationItem(R.drawable.ic_tab_mynatcom, resources.getString(R.string.sc_tab_name));
                        selfcareItem.setActiveColorResource(R.color.sc_primary);
                        bottomNavigationBar.addItem(selfcareItem);
                    }
                    break;
                case tab_security:
                    if (appController.getServerConfig().isSecurityTabEnabled() && appController.getAccountManager().isSecurityAvailable()) {
                        pagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.tab_security), SecurityCenterFragment.class));
                        tabItems.add(mAppItem);
                        BottomNavigationItem securityItem = new BottomNavigationItem(R.drawable.ic_tab_security, 0);
                        securityItem.setActiveColorResource(R.color.home_tab_security);
                        securityItem.setBadgeItem(securityTab);
                        bottomNavigationBar.addItem(securityItem);
                    }
                    break;
                // Wap tabs are added without any enabled check. Their name, color and id come from
                // the config item, and the id is passed to WapHomeFragment as arguments.
                case tab_wap:
                    Logger.d(TAG, "tab wap: " + mAppItem);
                    pagerItemsBuilder.add(FragmentPagerItem.of(mAppItem.getName(), WapHomeFragment.class, WapHomeFragment.createArguments(mAppItem.getId())));
                    tabItems.add(mAppItem);
                    // The icons are layers whose picture is swapped once the config images load.
                    LayerDrawable[] icons = {wapIcon(), wapIcon()};
                    wapIcons.put(tabItems.size() - 1, icons);
                    BottomNavigationItem moreItem = new BottomNavigationItem(icons[0], mAppItem.getName());
                    moreItem.setInactiveIcon(icons[1]);
                    // A config color is used only when it is non-empty. Otherwise the default
                    // more-tab color resource is used.
                    if (!TextUtils.isEmpty(mAppItem.getColor())) {
                        moreItem.setActiveColor(mAppItem.getColor());
                    } else {
                        moreItem.setActiveColorResource(R.color.home_tab_more);
                    }
                    bottomNavigationBar.addItem(moreItem);
                    // The key is the tab's index in the bar, the same as the wapIcons key.
                    iconLoad.put(tabItems.size() - 1, mAppItem);
                    break;
                case tab_kore_kliyan:
                    if (appController.getServerConfig().isKoreTabEnabled()) {
                        pagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.kore_kore_kliyan), HomeKoreKliyanFragment.class));
                        tabItems.add(mAppItem);
                        BottomNavigationItem koreItem = new BottomNavigationItem(R.drawable.ic_tab_kore, resources.getString(R.string.kore_kore_kliyan));
                        koreItem.setActiveColorResource(R.color.home_tab_video);
                        koreItem.setBadgeItem(koreTab);
                        bottomNavigationBar.addItem(koreItem);
                    }
                    break;
            }
        }
        pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pagerItemsBuilder.create());
        // Badges are refreshed here only when data is already loaded. Otherwise onLoadDataComplete
        // refreshes them once the data arrives.
        if (appController.isDataReady()) {
            /*refresh tabs data*/
            unreadMessages = appController.getMessageBusiness().countUnreadMessages();
            Logger.d(TAG, "initItemHomeAdapter unreadMsg: " + unreadMessages);
            updateChatBadge();
            updateHotAlert();
            updateVideoAlert();
            updateMovieAlert();
            updateMusicAlert();
            updateNewsAlert();
            updateSecurityAlert();
        }
        bottomNavigationBar.initialise();
        // Both loaders use the same map of tab index to item. Each one requests a 200 by 200
        // bitmap per wap tab.
        loadUnselectedIcons(iconLoad);
        loadSelectedIcons(iconLoad);
    }

    private void onChatTabSelected() {
        // The selection is posted on the EventBus as a ChatTabEvent with its tab-selected flag
        // set, for any subscriber to pick up.
        TabMobileFragment.ChatTabEvent event = new TabMobileFragment.ChatTabEvent();
        event.setTabSelected(true);
        EventBus.getDefault().post(event);
    }

    private void onHomeTabSelected() {
        Logger.i(TAG, "onTabHomeSelected");
    }

    private void onHotTabSelected() {
        // The time is written only when this check passes, under the key that updateHotAlert
        // reads. Both places must use the same key so the badge state follows the last selection
        // day.
        if (hotTab != null && !hotTab.isHidden()) {
            Logger.d(TAG, "save time: " + System.currentTimeMillis());
            appController.getPref().edit()
                    .putLong("PREF_LAST_SHOW_ALERT_TAB_HOT", System.currentTimeMillis())
                    .apply();
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hotTab.hide(false);
                }
            });
        }
    }

    private void onMovieTabSelected() {
        if (movieTab != null && !movieTab.isHidden()) {
            Logger.d(TAG, "save time: " + System.currentTimeMillis());
            appController.getPref().edit()
                    .putLong("PREF_LAST_SHOW_ALERT_TAB_MOVIE", System.currentTimeMillis())
                    .apply();
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    movieTab.hide(false);
                }
            });
        }
        // View content is logged on every selection of this tab, whether or not the badge check
        // passed.
        appController.logViewContent(homeActivity.getString(R.string.c_5dmax));
    }

    private void onMusicTabSelected() {
        if (musicTab != null && !musicTab.isHidden()) {
            Logger.d(TAG, "save time: " + System.currentTimeMillis());
            appController.getPref().edit()
                    .putLong("PREF_LAST_SHOW_ALERT_TAB_MUSIC", System.currentTimeMillis())
                    .apply();
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    musicTab.hide(false);
                }
            });
        }
        appController.logViewContent(homeActivity.getString(R.string.c_nhac));
    }

    private void onNewsTabSelected() {
        if (newsTab != null && !newsTab.isHidden()) {
            Logger.d(TAG, "save time: " + System.currentTimeMillis());
            appController.getPref().edit()
                    .putLong("PREF_LAST_SHOW_ALERT_TAB_NEWS", System.currentTimeMillis())
                    .apply();
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newsTab.hide(false);
                }
            });
        }
        homeActivity.logSelect(R.string.click_tab_new, R.string.action_tab_new, "");
    }

    private void onSecurityTabSelected() {
        if (securityTab != null && !securityTab.isHidden()) {
            Logger.d(TAG, "save time: " + System.currentTimeMillis());
            appController.getPref().edit()
                    .putLong("PREF_LAST_SHOW_ALERT_TAB_SECURITY", System.currentTimeMillis())
                    .apply();
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    securityTab.hide(false);
                }
            });
        }
    }

    private void onStrangerTabSelected() {
        appController.logViewContent(homeActivity.getString(R.string.c_lamquen));
    }

    private void onTiinTabSelected() {
        homeActivity.logSelect(R.string.click_tab_tiin, R.string.action_tab_tiin, "");
    }

    private void onVideoTabSelected() {
        if (videoTab != null && !videoTab.isHidden()) {
            Logger.d(TAG, "save time: " + System.currentTimeMillis());
            appController.getPref().edit()
                    .putLong("PREF_LAST_SHOW_ALERT_TAB_VIDEO", System.currentTimeMillis())
                    .apply();
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoTab.hide(false);
                }
            });
        }
        appController.logViewContent(homeActivity.getString(R.string.c_video));
    }

    public static HomeFragment getInstance() {
        return currentInstance;
    }

    private void setupViewPager() {
        // The display metrics are read before the tabs are built; the result is not used
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        setupBottomTabs();
        bottomNavigationBar.setTabSelectedListener(this);
        viewPager.setAdapter(pagerAdapter);
        // Three pages on each side of the current one are kept alive, so switching between nearby
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        // The same start index is applied to both the pager and the bottom bar so they begin on
        // the same tab.
        currentPage = homeActivity.getStartTabPosition();
        viewPager.setCurrentItem(currentPage);
        Logger.d(TAG, "-----------mViewPager.setCurrentItem: " + currentPage);
        bottomNavigationBar.selectTab(currentPage);
        // The value is read back from the pager because ViewPager clamps the requested item to the
        // adapter range. For example, asking for 9 with 6 pages gives 5.
        homeActivity.setCurrentTabPosition(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.d("Animation: state", state + "");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of exactly 0 means the pager has settled on a page. Only then is
                // currentPage updated.
                if (Float.compare(positionOffset, 0) == 0) {
                    userScrolling = false;
                    currentPage = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
                bottomNavigationBar.selectTab(position);
                homeActivity.setCurrentTabPosition(position);
                // The position is compared against each tab type's position in turn, and the first
                // match wins. The hot branch also requires the hot tab to be enabled before it
                // handles the position.
                if (position == HomeTab.getInstance(appController).getTabPosition(HomeTab.TabType.tab_home, null)) {
                    onHomeTabSelected();
                } else if (position == HomeTab.getInstance(appController).getTabPosition(HomeTab.TabType.tab_chat, null)) {
                    onChatTabSelected();
                } else if (position == HomeTab.getInstance(appController).getTabPosition(HomeTab.TabType.tab_hot, null)
                        && appController.getServerConfig().isHotTabEnabled()) {
                    onHotTabSelected();
                    ListUtils.logTabClick(appController, homeActivity, "social", "");
                    AppEventHelper.logEvent(appController, "social_click", null);
                } else if (position == HomeTab.getInstance(appController).getTabPosition(HomeTab.TabType.tab_video, null)) {
                    onVideoTabSelected();
                    ListUtils.logTabClick(appController, homeActivity, "videos", "");
                } else if (position == HomeTab.getInstance(appController).getTabPosition(HomeTab.TabType.tab_movie, null)) {
                    onMovieTabSelected();
                    ListUtils.logTabClick(appController, homeActivity, "movies", "");
                } else if (position == HomeTab.getInstance(appController).getTabPosition(HomeTab.TabType.tab_music, null)) {
                    onMusicTabSelected();
                    ListUtils.logTabClick(appController, homeActivity, "music", "");
                    AppEventHelper.logEvent(appController, "music_click", null);
                } else if (position == HomeTab.getInstance(appController).getTabPosition(HomeTab.TabType.tab_news, null)) {
                    onNewsTabSelected();
                    ListUtils.logTabClick(appController, homeActivity, "news", "");
                } else if (position == HomeTab.getInstance(appController).getTabPosition(HomeTab.TabType.tab_security, null)) {
                    onSecurityTabSelected();
                } else if (position == HomeTab.getInstance(appController).getTabPosition(HomeTab.TabType.tab_stranger, null)) {
                    onStrangerTabSelected();
                    ListUtils.logTabClick(appController, homeActivity, "dating", "");
                } else if (position == HomeTab.getInstance(appController).getTabPosition(HomeTab.TabType.tab_tiins, null)) {
                    ListUtils.logTabClick(appController, homeActivity, "tiin", "");
                    onTiinTabSelected();
                } else if (position != HomeTab.getInstance(appController).getTabPosition(HomeTab.TabType.tab_selfcare, null) &&
                        position != HomeTab.getInstance(appController).getTabPosition(HomeTab.TabType.tab_kore_kliyan, null)) {
                    // This lookup relies on tabItems having the same order as the pager pages. The
                    // bounds check skips any position that has no entry.
                    if (tabItems != null && tabItems.size() > position && position >= 0) {
                        AppItem mAppItem = tabItems.get(position);
                        if (mAppItem != null && mAppItem.getTabType() == HomeTab.TabType.tab_wap) {
                            handleTabItemClick(mAppItem);
                            ListUtils.logTabClick(appController, homeActivity, "wap", mAppItem.getId());
                            Map<String, Object> map = new HashMap<>();
                            map.put("tab_wap_name", mAppItem.getName());
                            AppEventHelper.logEvent(appController, "tab_wap_click", map);
                        }
                    }
                }
                // The kore tab gets its own status bar background unless it sits at position 0.
                // Every other page resets the background to white.
                if (position == HomeTab.getInstance(appController).getTabPosition(HomeTab.TabType.tab_kore_kliyan, null)) {
                    if (position != 0)
                        setStatusBarBackground(homeActivity, homeActivity.getResources().getDrawable(R.drawable.bg_about));
                } else {
                    setStatusBarBackground(homeActivity, homeActivity.getResources().getDrawable(R.drawable.bg_statusbar_white));
                }
            }
        });
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void updateChatBadge() {
        homeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check is inside the Runnable, so it is evaluated on the UI thread when the
                // Runnable runs, not when it is posted.
                if (chatTab != null) {
                    if (unreadMessages > 0) {
                        Logger.d(TAG, "showBadgeChat");
                        // Counts above 5 are capped in the label: 3 shows "3" and 12 shows "+5".
                        // Zero or a negative count takes the else branch with "0".
                        String message = unreadMessages > 5 ? "+5" : String.valueOf(unreadMessages);
                        chatTab.setText(message);
                        chatTab.show(false);
                    } else {
                        Logger.d(TAG, "hideBadgeChat");
                        chatTab.setText("0");
                        chatTab.hide(false);
                    }
                }
            }
        });
    }

    private void updateHotAlert() {
        if (hotTab != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TimeHelper.isToday(appController.getPref().getLong("PREF_LAST_SHOW_ALERT_TAB_HOT", 0))) {
                        hotTab.hide(false);
                    } else {
                        hotTab.show(false);
                    }
                }
            });
        }
    }

    private void updateMovieAlert() {
        if (movieTab != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TimeHelper.isToday(appController.getPref().getLong("PREF_LAST_SHOW_ALERT_TAB_MOVIE", 0))) {
                        movieTab.hide(false);
                    } else {
                        movieTab.show(false);
                    }
                }
            });
        }
    }

    private void updateMusicAlert() {
        if (musicTab != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TimeHelper.isToday(appController.getPref().getLong("PREF_LAST_SHOW_ALERT_TAB_MUSIC", 0))) {
                        musicTab.hide(false);
                    } else {
                        musicTab.show(false);
                    }
                }
            });
        }
    }

    private void updateNewsAlert() {
        if (newsTab != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TimeHelper.isToday(appController.getPref().getLong("PREF_LAST_SHOW_ALERT_TAB_NEWS", 0))) {
                        newsTab.hide(false);
                    } else {
                        newsTab.show(false);
                    }
                }
            });
        }
    }

    private void updateSecurityAlert() {
        if (securityTab != null) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TimeHelper.isToday(appController.getPref().getLong("PREF_LAST_SHOW_ALERT_TAB_SECURITY", 0))) {
                        securityTab.hide(false);
                    } else {
                        securityTab.show(false);
                    }
                }
            });
        }

    }

    public void scrollStrangerTab(int axis) {
        // strangerTabIndex stays -1 until a stranger tab is added, so this guard skips the call
        // before then.
        if (strangerTabIndex > 0) {
            Fragment fragment = ((FragmentPagerItemAdapter) pagerAdapter).getPage(strangerTabIndex);
            // The call is forwarded only when the child fragment at that index is a
            // TabStrangerFragment.
            if (fragment != null && fragment instanceof TabStrangerFragment) {
                ((TabStrangerFragment) fragment).onPositionChanged(axis);
            }
        }
    }

    @Override
    public void onEmpty() {
        if (homeActivity != null)
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The runOnUiThread call is needed because onEmpty may arrive off the UI
                    // thread, while building the pager touches views. setupViewPager adds another
                    // page change listener each time it runs.
                    homeActivity.dismissLoadingDialog();
                    setupViewPager();
                }
            });
    }

    @Override
    public void onLoadDataComplete() {
        // Data is ready: refresh the tab badges
        unreadMessages = appController.getMessageBusiness().countUnreadMessages();
        Logger.d(TAG, "onDataReady unreadMsg: " + unreadMessages);
        updateChatBadge();
        updateHotAlert();
        updateVideoAlert();
        updateMovieAlert();
        updateMusicAlert();
        updateNewsAlert();
        updateSecurityAlert();
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a HomeActivity, otherwise the cast throws ClassCastException. These
        // fields are set before super.onAttach so they are ready for every later lifecycle
        // callback.
        homeActivity = (HomeActivity) activity;
        appController = (ApplicationController) activity.getApplicationContext();
        resources = homeActivity.getResources();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long startTime = System.currentTimeMillis();
        View nv = inflater.inflate(R.layout.fragment_home_main, container, false);
        viewPager = (ViewPager) nv.findViewById(R.id.home_fragment_view_pager);
        bottomNavigationBar = (BottomNavigationBar) nv.findViewById(R.id.home_fragment_bottom_navigation_bar);
        homeActivity.setHomeViews(viewPager, bottomNavigationBar);
        // When the config is not ready, the tabs are built later by onEmpty() through the data
        // listener registered below. Until then the loading dialog stays up.
        if (appController.getServerConfig().isConfigReady()) {
            setupViewPager();
        } else {
            // Config not ready yet: show loading and wait for onEmpty() to build the tabs
            homeActivity.showLoadingWithRes("", R.string.loadding_data);
            ListenerManager.getInstance().addDataListener(this);
            AppLogger.getInstance().log("Draw item home pager init config bussiness not ready");
            ActionHelper.reportError(appController, "TAB_CONFIG",
                    "Draw item home pager init config bussiness not ready");
        }
        // These registrations are undone in onDestroyView. Any listener added here needs a
        // matching removal there.
        ListenerManager.getInstance().addLoadDataListener(this);
        appController.setBadgeListener(this);
        ListenerManager.getInstance().addConfigListener(this);
        Logger.i(TAG, "[perform] onCreateView: " + (System.currentTimeMillis() - startTime));
        return nv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ListenerManager.getInstance().removeLoadDataListener(this);
        // This is called even when onCreateView never added the data listener, which happens when
        // the config was ready.
        ListenerManager.getInstance().removeDataListener(this);
        ListenerManager.getInstance().removeConfigListener(this);
        appController.setBadgeListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // currentInstance is set in onResume and when the fragment becomes visible to the user. It
        // is cleared on pause and when the fragment is hidden, so getInstance() can return null.
        currentInstance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        currentInstance = this;
        // Only the chat badge is refreshed on resume, and only when the message data is loaded.
        if (appController.isDataReady()) {
            unreadMessages = appController.getMessageBusiness().countUnreadMessages();
            Logger.d(TAG, "onResume unreadMsg: " + unreadMessages);
            updateChatBadge();
        }
    }

    public BottomNavigationBar getBottomNavigationBar() {
        return bottomNavigationBar;
    }

    public boolean isTabVisible() {
        return tabVisible;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.i(TAG, "setUserVisibleHint: " + isVisibleToUser);
        // This updates the static instance together with the visibility hint, matching what
        // onResume and onPause do.
        currentInstance = isVisibleToUser ? this : null;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The pager is null until onCreateView runs, so the current tab position is reported
            // only after the view exists.
            if (viewPager != null)
                homeActivity.setCurrentTabPosition(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onConfigTabChanged() {
        Logger.d(TAG, "onConfigTabChange");
        // The host activity is finished and restarted with its own intent, so the tabs are rebuilt
        // from the changed config.
        Intent intent = homeActivity.getIntent();
        homeActivity.finish();
        startActivity(intent);
    }

    private void loadSelectedIcons(HashMap<Integer, AppItem> iconLoad) {
        if (!iconLoad.isEmpty()) {
            for (Map.Entry<Integer, AppItem> entry : iconLoad.entrySet()) {
                final int tabIndex = entry.getKey();
                final AppItem mAppItem = entry.getValue();
                Logger.d(TAG, "load " + tabIndex + " data" + mAppItem.toString());
                Glide.with(appController)
                        .asBitmap()
                        .load(mAppItem.getSelectedIconUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_home_more_default).error(R.drawable.ic_home_more_default))
                        .into(new SimpleTarget<Bitmap>(200, 200) {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                Logger.e(TAG, "onLoadFailed: " + tabIndex);
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                Logger.d(TAG, "----------load done: " + tabIndex);
                                // The loaded bitmap is applied only when it is non-null.
                                if (resource == null) {
                                    return;
                                }
                                applyTabIcon(resource, tabIndex, true);
                            }
                        });
            }
        }
    }

    @Override
    public void onTabReselected(int position) {
        Logger.i(TAG, "onTabReselected: " + position);
        homeActivity.onHomeTabReselected(position);
    }

    public void setTabVisible(boolean tabVisible) {
        this.tabVisible = tabVisible;
    }

    @Override
    public void onTabSelected(int position) {
        // The pager follows the position reported by the bottom bar, so both stay on the same
        // index.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onIndexChanged(int index) {
        // The index passed in is used as the unread message count for the chat badge.
        unreadMessages = index;
        Logger.d(TAG, "onChangeUnreadMessage unreadMsg: " + unreadMessages);
        updateChatBadge();
    }

    @Override
    public void onTabUnselected(int position) {
        Logger.i(TAG, "onTabUnselected: " + position);
    }

    private void handleTabItemClick(AppItem mAppItem) {
        // Only two id and name pairs log view content: id "1" with the comic name, and id "2" with
        // "Horasas", both compared ignoring case. Other wap items log nothing here.
        if (mAppItem.getId().equals("1") && mAppItem.getName().equalsIgnoreCase(homeActivity.getString(R.string.c_comic))) {
            appController.logViewContent(homeActivity.getString(R.string.c_comic));
        } else if (mAppItem.getId().equals("2") && mAppItem.getName().equalsIgnoreCase("Horasas")) {
            appController.logViewContent(homeActivity.getString(R.string.c_xemboi));
        }
    }

    private void loadUnselectedIcons(HashMap<Integer, AppItem> iconLoad) {
        if (!iconLoad.isEmpty()) {
            for (Map.Entry<Integer, AppItem> entry : iconLoad.entrySet()) {
                final int tabIndex = entry.getKey();
                final AppItem mAppItem = entry.getValue();
                Logger.d(TAG, "load " + tabIndex + " data" + mAppItem.toString());
                Glide.with(HomeFragment.this.appController)
                        .asBitmap()
                        .load(mAppItem.getIconUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_home_more_default).error(R.drawable.ic_home_more_default))
                        .into(new SimpleTarget<Bitmap>(200, 200) {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                Logger.e(TAG, "onLoadFailed: " + tabIndex);
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                Logger.d(TAG, "----------load done: " + tabIndex);
                                if (resource == null) {
                                    return;
                                }
                                applyTabIcon(resource, tabIndex, false);
                            }
                        });
            }
        }
    }

    private LayerDrawable wapIcon() {
        LayerDrawable icon = new LayerDrawable(new Drawable[]{ContextCompat.getDrawable(appController, R.drawable.ic_home_more_default)});
        icon.setId(0, WAP_ICON_LAYER);
        return icon;
    }

    /**
     * Puts the loaded picture in the wap tab's selected or unselected icon, then builds the bar
     * again (it reads the icons when built), keeping the current tab.
     */
    private void applyTabIcon(Bitmap resource, int tabIndex, boolean selected) {
        homeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayerDrawable[] icons = wapIcons.get(tabIndex);
                if (icons == null) return;
                icons[selected ? 0 : 1].setDrawableByLayerId(WAP_ICON_LAYER, new BitmapDrawable(resources, resource));
                bottomNavigationBar.setFirstSelectedPosition(currentPage);
                bottomNavigationBar.initialise();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarBackground(Activity act,
                                              Drawable statusBarBackground) {
        // From Android 5.0 on, set the status bar background drawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(act.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(statusBarBackground);
        }
    }

    @Override
    public void onConfigForceUpdateHomeChanged() {
        CallSignalHelper.handleSignal(this);
    }

    @Override
    public void onConfigStickyBannerChanged() {
        
    }

    @Override
    public void onConfigBackgroundHeaderHomeChange() {
        
    }
}
