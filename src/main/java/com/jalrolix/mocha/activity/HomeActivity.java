/*
 * Creates HomeFragment once and finds it again after recreation, then reads extras to choose a
 * start tab and sub-tab. Intent data is passed to DeepLinkHandler. The pager and bottom bar arrive
 * through setHomeViews; before that, tab requests are stored in startTabPosition for
 * getStartTabPosition to supply. Strangers lists are fanned out to the registered
 * FeedListListeners. Back presses reach a chat list's selection mode first.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.listener.DataStateListener;
import app.listener.FeedListListener;
import c.g.b.menu.Logger;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.fragment.home.tabmobile.TabMobileFragment;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.home.HomeTab;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import home.ui.HomeFragment;

/**
 * The main screen: it hosts HomeFragment (the tab pager and the bottom bar) and opens the tab that
 * the starting intent asks for (HOME_TAB_ENUM with ID_TAB_WAP and INDEX_SUB_TAB_VIDEO,
 * HOME_TAB_CONTACT, or a natcom:// link in the data).
 */
public class HomeActivity extends FeedHostActivity {
    /**
     * Log tag used when an unknown tab name arrives.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Set in onCreate before readStartTab, which needs it to look up tab positions.
     */
    private ApplicationController app;
    /**
     * May stay null if a recreated container holds some other fragment; findTabMobileFragment
     * checks for that.
     */
    private HomeFragment homeFragment;
    /**
     * Null until setHomeViews is called, so every use of the pager or bottom bar is null-checked.
     */
    private ViewPager viewPager;
    private BottomNavigationBar bottomBar;
    /**
     * Starts at 0; readStartTab and openTab overwrite it only with positions that are zero or
     * more.
     */
    private int startTabPosition = 0;
    private int currentTabPosition = 0;
    /**
     * Sub-page for the video tab; set through setSubTab and read through getVideoTabPosition.
     */
    private int videoTabPosition = 0;
    private DataStateListener dataStateListener;
    /**
     * A copy-on-write list lets a listener add or remove itself while updateStrangerList iterates,
     * because iteration runs over a snapshot.
     */
    private final CopyOnWriteArrayList<FeedListListener> tabListeners = new CopyOnWriteArrayList<>();

    /**
     * The sub-tab to open in the strangers tab; posted sticky so the tab reads it when it attaches.
     */
    public static class TabPositionEvent {
        private final int position;

        public TabPositionEvent(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before readStartTab, which calls HomeTab.getInstance(app).
        app = (ApplicationController) getApplicationContext();
        setContentView(R.layout.activity_home);
        readStartTab(getIntent());
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of being replaced.
        if (savedInstanceState == null) {
            homeFragment = HomeFragment.newInstance();
            replaceFragment(homeFragment, R.id.fragment_container, false, false);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof HomeFragment) homeFragment = (HomeFragment) fragment;
        }
        handleIntentData(getIntent());
        showChangedNumber(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        readStartTab(intent);
        // If the new intent names no tab, startTabPosition keeps its earlier value, so the pager
        // returns to the last start tab.
        if (viewPager != null) viewPager.setCurrentItem(startTabPosition);
        handleIntentData(intent);
    }

    private void readStartTab(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Without extras, the start tab and sub-tabs are left as they were.
        if (extras == null) return;
        String tabName = extras.getString("HOME_TAB_ENUM");
        if (!TextUtils.isEmpty(tabName)) {
            try {
                // valueOf throws IllegalArgumentException for a name that is not a TabType; that
                // is logged, and the sub-tab index below is still applied.
                HomeTab.TabType type = HomeTab.TabType.valueOf(tabName);
                int position = HomeTab.getInstance(app).getTabPosition(type, extras.getString("ID_TAB_WAP"));
                if (position >= 0) startTabPosition = position;
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "unknown tab " + tabName);
            }
            // For example, HOME_TAB_ENUM "tab_video" with INDEX_SUB_TAB_VIDEO 2 sets
            // videoTabPosition to 2; an absent index gives -1 and is skipped.
            int subTab = extras.getInt("INDEX_SUB_TAB_VIDEO", -1);
            if (subTab >= 0) setSubTab(tabName, subTab);
        }
        // Checked after HOME_TAB_ENUM, so when both are present and the chat tab resolves, the
        // chat tab wins.
        if (extras.getInt("HOME_TAB_CONTACT", 0) == 1) {
            int position = HomeTab.getInstance(app).getTabPosition(HomeTab.TabType.tab_chat, null);
            if (position >= 0) startTabPosition = position;
        }
    }

    private void setSubTab(String tabName, int index) {
        // Matches by enum name; a sub-tab for any other tab is ignored.
        if (HomeTab.TabType.tab_video.toString().equals(tabName)) {
            videoTabPosition = index;
        } else if (HomeTab.TabType.tab_stranger.toString().equals(tabName)) {
            EventBus.getDefault().postSticky(new TabPositionEvent(index));
        }
    }

    private void handleIntentData(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data != null) {
            // The whole URI is handed over as a string; an intent without data does nothing here.
            DeepLinkHandler.getInstance().handleDeepLink(this, data.toString());
        }
    }

    private void showChangedNumber(Intent intent) {
        String fromNumber = intent == null ? null : intent.getStringExtra("change_number_from");
        if (!TextUtils.isEmpty(fromNumber)) {
            // The message shows the old number next to the account's current jid number.
            showInfoDialog(getString(R.string.change_number),
                    getString(R.string.change_number_done, fromNumber, app.getAccountManager().getJidNumber()));
        }
    }

    public void setHomeViews(ViewPager viewPager, BottomNavigationBar bottomBar) {
        this.viewPager = viewPager;
        this.bottomBar = bottomBar;
    }

    public BottomNavigationBar getBottomBar() {
        return bottomBar;
    }

    public int getStartTabPosition() {
        return startTabPosition;
    }

    public void setCurrentTabPosition(int position) {
        this.currentTabPosition = position;
    }

    public int getVideoTabPosition() {
        return videoTabPosition;
    }

    /**
     * Opens the given tab; index (when not negative) picks the page inside the video or strangers
     * tab.
     */
    public void openTab(HomeTab.TabType tab, String wapKey, int index) {
        // The sub-tab is set before the position lookup, so it is kept even when the tab itself
        // does not resolve.
        if (tab == null) return;
        if (index >= 0) setSubTab(tab.toString(), index);
        int position = HomeTab.getInstance(app).getTabPosition(tab, wapKey);
        if (position < 0) return;
        // Before the pager is built (a link handled in onCreate) the tab is kept for it.
        if (viewPager != null) viewPager.setCurrentItem(position);
        else startTabPosition = position;
    }

    public void showContactTab() {
        // Unlike openTab, nothing is stored while the pager is still null, so the request is
        // dropped.
        int position = HomeTab.getInstance(app).getTabPosition(HomeTab.TabType.tab_chat, null);
        if (position >= 0 && viewPager != null) viewPager.setCurrentItem(position);
    }

    /**
     * A second tap on the current tab: the chat list scrolls back to the top, the strangers list
     * reloads.
     */
    public void onHomeTabReselected(int position) {
        // Positions are looked up on each call; a reselected tab that is neither chat nor
        // strangers does nothing.
        if (position == HomeTab.getInstance(app).getTabPosition(HomeTab.TabType.tab_chat, null)) {
            if (dataStateListener != null) dataStateListener.onDataEmpty();
        } else if (position == HomeTab.getInstance(app).getTabPosition(HomeTab.TabType.tab_stranger, null)) {
            // Reloads from the stranger music manager's current list with isRefresh true.
            updateStrangerList(app.getStrangerMusicManager().getStrangerConfideList(), true);
        }
    }

    public void setDataStateListener(DataStateListener listener) {
        this.dataStateListener = listener;
    }

    public void addTabListener(FeedListListener listener) {
        // The contains check stops a listener being registered twice and called twice per update.
        if (!tabListeners.contains(listener)) tabListeners.add(listener);
    }

    public void removeTabListener(FeedListListener listener) {
        tabListeners.remove(listener);
    }

    /**
     * Hands a fresh strangers list to the strangers tab.
     */
    public void updateStrangerList(ArrayList<StrangerInfo> list, boolean isRefresh) {
        for (FeedListListener listener : tabListeners) {
            // Each listener gets either onListEmpty (null or empty list) or onListLoaded; with no
            // listeners nothing happens.
            if (list == null || list.isEmpty()) listener.onListEmpty();
            else listener.onListLoaded(list, isRefresh);
        }
    }

    /**
     * A web page playing full screen hides the status bar and the bottom bar.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            hideStatusBar();
            // The bottom bar may not be set yet, in which case only the status bar changes.
            if (bottomBar != null) bottomBar.setVisibility(View.GONE);
        } else {
            showStatusBar();
            if (bottomBar != null) bottomBar.setVisibility(View.VISIBLE);
        }
    }

    private TabMobileFragment findTabMobileFragment() {
        // getChildFragmentManager throws IllegalStateException on a fragment that is not attached,
        // hence the isAdded check.
        if (homeFragment == null || !homeFragment.isAdded()) return null;
        // Returns the first TabMobileFragment among HomeFragment's child fragments.
        for (Fragment fragment : homeFragment.getChildFragmentManager().getFragments()) {
            if (fragment instanceof TabMobileFragment) return (TabMobileFragment) fragment;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // A chat list in selection mode takes the back press first.
        TabMobileFragment tabMobileFragment = findTabMobileFragment();
        // cancelSelectMode returning true means it consumed the press; otherwise normal back
        // handling runs.
        if (tabMobileFragment != null && tabMobileFragment.cancelSelectMode()) return;
        super.onBackPressed();
    }
}
