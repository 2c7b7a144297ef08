/*
 * Hosts the video tab: a pager of category pages with tabs above it, and an action bar with back,
 * search and a "more" menu. After the activity is created, it waits 300 ms and replays categories
 * cached in AppPrefs through the same callback a network load uses. It then starts a network load
 * and, for signed-in users, refetches the user's channel unless the cached copy is still fresh.
 * The categories callback rebuilds the pager adapter on the UI thread and sets tab mode and app
 * bar visibility from the category count. The channel callback caches what it gets, and the more
 * menu reads it to choose between opening the channel and calling showTab. EventBus registration
 * follows onStart/onStop, and the tab-video dispatcher listener follows
 * onActivityCreated/onDestroyView.
 */
package com.jalrolix.mocha.v5.home.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import app.listener.ThrottledClickListener;
import c.g.b.menu.AppEventHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.MoreOptionsDialogs;
import api.request.DataListener;
import app.video.channel.ChannelApi;
import app.video.service.VideoService2;
import app.tabvideo.bridge.AppPrefs;
import app.tabvideo.bridge.VideoTabView;
import app.tabvideo.listener.TabVideoEventDispatcher;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.natcom.superapp.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.adapter.menu.MenuAdapter;
import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.TimeHelper;
import com.jalrolix.mocha.model.tab_video.AdsRegisterVip;
import com.jalrolix.mocha.model.tab_video.Category;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.tabvideo.event.VideoItemEvent;
import com.jalrolix.mocha.module.video.fragment.MoviePagerFragment;
import com.jalrolix.mocha.module.video.fragment.VideoPagerFragment;
import com.jalrolix.mocha.module.keeng.widget.LoadingView;
import com.jalrolix.mocha.ui.dialog.ShareBottomDialog;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.jalrolix.mocha.ui.tabvideo.activity.videoLibrary.TabVideoLibraryActivity;
import com.jalrolix.mocha.ui.tabvideo.listener.ChannelChangeListener;
import com.jalrolix.mocha.ui.tabvideo.listener.InternetChangeListener;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.SubscribeChannelActivity;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail.SubscribeChannelFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class TabVideoFragmentV2 extends BaseHomeFragment implements
        ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener,
        InternetChangeListener, ChannelChangeListener {
    /** How long the cached channel info of the user stays valid (ms). */
    private static final long CHANNEL_INFO_CACHE_TIME = 5 * 60 * 1000L;

    /**
     * Categories currently shown, shared by the callback, showCategories and onPageSelected. Null
     * means no result has arrived yet; each onData creates or clears the list before refilling it.
     */
    private ArrayList<Category> categories;
    private VideoService2 categoryLoader;
    private ChannelApi channelLoader;

    /**
     * Start page read from the arguments, used by showCategories when the host is not a
     * HomeActivity.
     */
    private int position;
    /**
     * Stops loadCategories from starting a second request; it is set there and cleared only in
     * categoriesCallback.onComplete.
     */
    private boolean loading;

    private TabVideoEventDispatcher eventHandler;

    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.loading_view_tab)
    LoadingView loadingView;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.layout_action_bar)
    View viewActionBar;
    @BindView(R.id.iv_back)
    View btnBack;
    @BindView(R.id.tv_tab_name)
    View tvTabName;
    @BindView(R.id.iv_search)
    View btnSearch;
    @BindView(R.id.iv_more)
    View btnMore;

    private VideoTabView channelHelper;
    /**
     * User's channel, taken from the cache or from channelCallback; the more menu treats it as
     * usable only when its id is non-empty.
     */
    private Channel myChannel;
    private ShareBottomDialog moreDialog;
    /**
     * Reused list that buildMoreMenuItems refills each time the more dialog opens.
     */
    private ArrayList<ListItem> moreMenuItems;

    /**
     * The position is stored under "POSITION" and read back in initViews.
     */
    public static TabVideoFragmentV2 newInstance(int position) {
        Bundle args = new Bundle();
        TabVideoFragmentV2 fragment = new TabVideoFragmentV2();
        // The key must match the one read in initViews, which falls back to 0 when there are no
        // arguments.
        args.putInt("POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds one page per category and picks the fragment class by content type: "film" gets
     * MoviePagerFragment, "following" gets SubscribeChannelFragment, and any other type gets
     * VideoPagerFragment only if its id is non-empty. The value i passed to each page is the
     * category's index in the list, and a category with no page still uses up an index.
     */
    private PagerAdapter createPagerAdapter(ArrayList<Category> categories) {
        FragmentPagerItems.Creator builder = new FragmentPagerItems.Creator(activity);
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            String categoryId = category.getId();
            if ("film".equals(category.getContentType())) { // phim
                // showCategories calls this before setAdapter, so getCurrentItem still reports the
                // selection of the adapter being replaced, or 0 on the first build.
                builder.add(FragmentPagerItem.of(category.getName(),
                        MoviePagerFragment.class, MoviePagerFragment.createArguments(i, viewPager.getCurrentItem(), categoryId)));
            } else if ("following".equals(category.getContentType())) { // following
                builder.add(FragmentPagerItem.of(category.getName(),
                        SubscribeChannelFragment.class, SubscribeChannelFragment.createArguments(i, viewPager.getCurrentItem(), categoryId)));
            } else {
                if (!ListUtils.isTextEmpty(categoryId)) {
                    builder.add(FragmentPagerItem.of(category.getName(),
                            VideoPagerFragment.class, VideoPagerFragment.createArguments(i, viewPager.getCurrentItem(), categoryId, category.getContentType())));
                }
            }
        }
        // The child fragment manager nests the pages inside this fragment, so they share its
        // lifecycle.
        return new FragmentPagerItemAdapter(
                getChildFragmentManager(), builder.create());
    }

    /**
     * Shared by the network load and the cache replay in loadCachedCategories, so both must pass
     * the same two-entry list layout to onData.
     */
    private DataListener<ArrayList<Object>> categoriesCallback = new DataListener<ArrayList<Object>>() {
        @Override
        public void onComplete() {
            // isDataInitiated belongs to the base class; clearing loading lets the next
            // loadCategories call go through.
            TabVideoFragmentV2.this.isDataInitiated = true;
            loading = false;
        }

        @Override
        public void onError(String s) {
            // A failed refresh keeps any categories already on screen and only shows the
            // no-connection state when there are none.
            if (ListUtils.isEmpty(categories)) {
                if (loadingView != null) {
                    loadingView.showNoConnection();
                }
            } else {
                if (loadingView != null) {
                    loadingView.hide();
                }
            }
        }

        @Override
        public void onData(String type, ArrayList<Object> results) throws JSONException {
            // The list is cleared even when results turn out unusable, so a bad result shows the
            // no-data state rather than stale pages.
            if (categories == null) {
                categories = new ArrayList<>();
            } else {
                categories.clear();
            }
            // Expects the ads list at index 0 and the category list at index 1. Both are removed
            // in that order; for example, [ads, cats] leaves results empty. An entry of the wrong
            // type throws, the error is logged, and categories stays empty.
            if (results != null && results.size() >= 2) {
                ArrayList<AdsRegisterVip> adsRegisterVips;
                try {
                    adsRegisterVips = (ArrayList<AdsRegisterVip>) results.remove(0);
                    ArrayList<Category> categoryList = (ArrayList<Category>) results.remove(0);
                    categories.addAll(categoryList);
                    app.getAccountManager().setAdsRegisterVips(adsRegisterVips);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // runOnUiThread runs the block at once when already on the UI thread and otherwise
            // posts it. Nothing is shown if the activity is gone or finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> {
                    showCategories(categories);
                    if (ListUtils.isEmpty(categories)) {
                        if (loadingView != null) {
                            loadingView.showNoData();
                        }
                    } else {
                        if (loadingView != null) {
                            loadingView.hide();
                        }
                    }
                });
            }
        }
    };

    private DataListener<Channel> channelCallback = new DataListener<Channel>() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onError(String s) {
        }

        // Also called by onChannelAdded. The timestamp and the channel are stored together, so
        // loadChannelInfo can trust the cache for the next five minutes.
        @Override
        public void onData(String type, Channel data) {
            AppPrefs.getInstance().put("TIME_GET_CHANNEL_INFO", Long.valueOf(System.currentTimeMillis()));
            AppPrefs.getInstance().put("CACHE_MY_CHANNEL_INFO", data);
            myChannel = data;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_video_v2;
    }

    @Override
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public void initViews() {
        Bundle args = getArguments();
        position = args != null ? args.getInt("POSITION") : 0;
        // Retry reloads with the spinner; taps made while a request is running are dropped by the
        // loading guard.
        loadingView.setBtnRetryListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                loadCategories(true);
            }
        });
        btnBack.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Inside a ModuleActivity the whole activity closes; any other host handles it as
                // a normal back press.
                if (activity instanceof ModuleActivity) {
                    activity.finish();
                } else {
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
            }
        });
        btnMore.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showMoreDialog();
            }
        });
        btnSearch.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (activity == null) return;
                ListUtils.openSearch(activity, 238);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for internet and channel callbacks; onDestroyView removes this listener, and
        // the two calls must stay paired.
        eventHandler = app.getTabVideoEventDispatcher();
        if (eventHandler != null) {
            eventHandler.addListener(this);
        }
        // Loaders are only set here, so a loadCategories call made earlier, such as from
        // setUserVisibleHint, returns without doing anything.
        categoryLoader = app.getAppComponent().client();
        channelLoader = app.getAppComponent().analytics();
        channelHelper = app.getAppComponent().settings();
        // In HomeActivity the back button is hidden and the title gets the normal left spacing;
        // elsewhere back is shown and the left margin is 0. Both branches zero the action bar's
        // top margin and schedule the cache load.
        if (activity instanceof HomeActivity) {
            btnBack.setVisibility(View.GONE);
            ListUtils.setMargins(tvTabName, ListUtils.getDimenSize(R.dimen.v5_spacing_normal, resources), tvTabName.getTop(), tvTabName.getRight(), tvTabName.getBottom());
            ListUtils.setMargins(viewActionBar, viewActionBar.getLeft(), 0, viewActionBar.getRight(), viewActionBar.getBottom());
            // A Handler made with no arguments uses this thread's looper, so the cache load runs
            // here after 300 ms, once the views are set up.
            new Handler().postDelayed(() -> loadCachedCategories(), 300);
        } else {
            btnBack.setVisibility(View.VISIBLE);
            ListUtils.setMargins(tvTabName, 0, tvTabName.getTop(), tvTabName.getRight(), tvTabName.getBottom());
            ListUtils.setMargins(viewActionBar, viewActionBar.getLeft(), 0, viewActionBar.getRight(), viewActionBar.getBottom());
            new Handler().postDelayed(() -> loadCachedCategories(), 300);
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before super so the dispatcher stops calling into this fragment once its views
        // are torn down.
        if (eventHandler != null) {
            eventHandler.removeListener(this);
        }

        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoItemEvent event) {
        // Only scroll-to-top events matter. The app bar expands, the pager moves to the event's
        // page if it is 0 or more, and the dispatcher is told which page is current. A negative
        // position keeps the current page.
        if (event.isScrollToTop()) {
            if (appBarLayout != null) {
                appBarLayout.setExpanded(true);
            }
            if (eventHandler != null && viewPager != null) {
                if (event.getPosition() >= 0) {
                    viewPager.setCurrentItem(event.getPosition(), true);
                }
                eventHandler.notifyPageChanged(238, viewPager.getCurrentItem());
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Last page passed to onPageSelected; starting at -1 makes the first selection always count as
     * a change.
     */
    private int currentPage = -1;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Every selection expands the app bar, but the analytics event fires only when the page
     * differs from the last one. For example, selecting page 2 twice in a row logs once.
     */
    @Override
    public void onPageSelected(int position) {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
        if (currentPage != position) {
            // Bounds check, because the page index can be outside the categories list.
            if (categories != null && categories.size() > position && position >= 0) {
                Category category = categories.get(position);
                if (category != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("videos_listing_category", category.getName());
                    AppEventHelper.logEvent(
                            app,
                            "videos_listing_view",
                            params);
                }
            }
        }
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events are received only while the fragment is started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getTabColor() {
        return ContextCompat.getColor(activity, R.color.home_tab_video);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // canLoadData comes from the base class; when it allows, becoming visible starts a load
        // with the spinner, and the loading guard drops the call if one is already running.
        if (canLoadData()) {
            loadCategories(true);
        }
    }

    /**
     * Does nothing while a request is running or before onActivityCreated has set the loader;
     * showLoading only decides whether the progress view appears.
     */
    private void loadCategories(boolean showLoading) {
        if (loading || categoryLoader == null) {
            return;
        }
        // Set before the request starts, so a retry tap or visibility change during the request is
        // ignored.
        loading = true;
        if (showLoading && loadingView != null) {
            loadingView.showProgress();
        }
        if (categoryLoader != null) {
            categoryLoader.loadVideoFeed(categoriesCallback);
        }
    }

    /**
     * Items go in a fixed order: my channel, upload, library, subscriptions, discover only when
     * the server config enables it, then close. The type code on each item is what the click
     * switch in showMoreDialog matches on.
     */
    private void buildMoreMenuItems() {
        if (moreMenuItems == null) {
            moreMenuItems = new ArrayList<>();
        } else {
            moreMenuItems.clear();
        }
        //button myChannel
        ListItem myChannelItem = new ListItem(getString(R.string.myChannel), R.drawable.ic_my_channel_option, null,
                637);
        moreMenuItems.add(myChannelItem);
        //button uploadVideo
        ListItem uploadVideoMenuItem = new ListItem(getString(R.string.post_video), R.drawable.ic_upload_option, null,
                653);
        moreMenuItems.add(uploadVideoMenuItem);
        //button videoLibrary
        ListItem videoLibraryItem = new ListItem(getString(R.string.videoLibrary), R.drawable.ic_folder_option, null,
                638);
        moreMenuItems.add(videoLibraryItem);
        //button subscription
        ListItem subscribeChannelItem = new ListItem(getString(R.string.title_subscribe_channel), R.drawable.ic_channel_following_option, null,
                622);
        moreMenuItems.add(subscribeChannelItem);

        if (app.getServerConfig().isDiscoverEnabled()) {
            ListItem discoverItem = new ListItem(getString(R.string.discover), R.drawable.ic_close_option, null,
                    633);
            moreMenuItems.add(discoverItem);
        }
        // button close
        ListItem closeItem = new ListItem(getString(R.string.btn_cancel_option), R.drawable.ic_close_option, null,
                654);
        moreMenuItems.add(closeItem);
    }

    /**
     * Replays cached categories through categoriesCallback, so they show before the network
     * answers, then always goes on to the network load and the channel check.
     */
    private void loadCachedCategories() {
        try {
            ArrayList<Category> categoryList = (ArrayList<Category>) AppPrefs.getInstance().get("CACHE_CATEGORIES",
                    new TypeToken<ArrayList<Category>>() {
                    }.getType());
            if (ListUtils.isNotEmpty(categoryList)) {
                ArrayList<Object> objects = new ArrayList<>();
                ArrayList<AdsRegisterVip> adsRegisterVips =
                        (ArrayList<AdsRegisterVip>) AppPrefs.getInstance().get("CACHE_ADS_REGISTER_VIPS", new TypeToken<ArrayList<AdsRegisterVip>>() {
                        }.getType());
                // The ads entry is added even if it was not cached (null), which keeps the
                // categories at index 1 and passes the size check in onData.
                objects.add(adsRegisterVips);
                objects.add(categoryList);
                if (categoriesCallback != null) {
                    categoriesCallback.onData("", objects);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The spinner shows only when the cache gave nothing. For example, five cached categories
        // mean loadCategories(false), a silent refresh.
        loadCategories(ListUtils.isEmpty(categories));
        loadChannelInfo();
    }

    /**
     * Skipped for anonymous users. A failed timestamp read leaves lastTime at 0.
     */
    private void loadChannelInfo() {
        if (!app.getAccountManager().isAnonymous()) {
            long lastTime = 0;
            try {
                lastTime = AppPrefs.getInstance().get("TIME_GET_CHANNEL_INFO", Long.class, (long) 0);
            } catch (Exception e) {
            }
            // The cached channel becomes myChannel even when expired, so the menu can use it while
            // a fresh fetch is in flight.
            myChannel = AppPrefs.getInstance().get("CACHE_MY_CHANNEL_INFO", Channel.class);
            //Lay gia tri cache channel info
            if (!TimeHelper.isExpired(lastTime, CHANNEL_INFO_CACHE_TIME)
                    && myChannel != null && ListUtils.isTextNotEmpty(myChannel.getId())) {
            } else {
                if (channelLoader != null) {
                    channelLoader.loadChannels(channelCallback);
                }
            }
        }
    }

    /**
     * Called for every result, cached or fetched, and replaces the whole adapter each time. Up to
     * three pages on each side of the current one are kept alive. HomeActivity supplies the start
     * page; otherwise the argument position is used.
     */
    private void showCategories(ArrayList<Category> categories) {
        if (viewPager != null) {
            viewPager.setAdapter(createPagerAdapter(categories));
            viewPager.setOffscreenPageLimit(3);
            if (activity instanceof HomeActivity) {
                viewPager.setCurrentItem(((HomeActivity) activity).getVideoTabPosition());
            } else {
                viewPager.setCurrentItem(position);
            }
            viewPager.addOnPageChangeListener(this);
            if (tabLayout != null) {
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.addOnTabSelectedListener(this);
            }
        }
        // With fewer than two categories the tab bar is hidden. Two or three get fixed tabs, and
        // four or more get scrollable tabs; for example, three categories means MODE_FIXED.
        if (categories.size() < 2) {
            if (appBarLayout != null) {
                appBarLayout.setVisibility(View.GONE);
            }
        } else {
            if (appBarLayout != null) {
                appBarLayout.setVisibility(View.VISIBLE);
            }
            if (categories.size() < 4) {
                if (tabLayout != null) {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
            } else {
                if (tabLayout != null) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        }
        if (coordinatorLayout != null) {
            // The pager area is hidden when there are no categories.
            if (ListUtils.isEmpty(categories)) {
                coordinatorLayout.setVisibility(View.GONE);
            } else {
                coordinatorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onInternetChanged() {
        // Reconnecting reloads silently, and only when nothing is shown yet.
        if (NetworkUtils.isConnected(activity) && ListUtils.isEmpty(categories)) {
            loadCategories(false);
        }
    }

    @Override
    public void onChannelChanged(Channel channelOnMedia) {
    }

    @Override
    public void onChannelAdded(Channel channelOnMedia) {
        try {
            // A newly added channel goes through the same path as a fetched one: it is cached with
            // a fresh timestamp and becomes myChannel.
            if (channelCallback != null) channelCallback.onData("", channelOnMedia);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChannelRemoved(Channel channelOnMedia) {
    }

    private void showMoreDialog() {
        // Any dialog still showing is closed before a new one, with freshly built items, replaces
        // it.
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
            moreDialog = null;
        }
        moreDialog = new ShareBottomDialog(activity);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_more_tab_video, null, false);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
        buildMoreMenuItems();
        MenuAdapter itemsAdapterMore = new MenuAdapter(moreMenuItems);
        itemsAdapterMore.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemLongClick(View view, int pos, Object obj) {

            }

            @Override
            public void onItemClick(View view, int pos, Object obj) {
                // Anonymous users get a deep link or the login popup instead of the action. For
                // signed-in users, a myChannel with an id decides between opening the channel or
                // uploading and calling showTab.
                if (obj instanceof ListItem) {
                    ListItem item = (ListItem) obj;
                    switch (item.getType()) {
                        case 637: // my channel
                            if (app.getAccountManager().isAnonymous()) {
                                DeepLinkHandler.getInstance().handleDeepLink(activity, "exampleapp://intro?ref=23");
                            } else {
                                if (myChannel != null && !ListUtils.isTextEmpty(myChannel.getId())) {
                                    if (channelHelper != null) {
                                        channelHelper.openChannel(activity, myChannel);
                                    }
                                } else {
                                    if (channelHelper != null) {
                                        channelHelper.showTab(activity);
                                    }
                                }
                            }
                            break;
                        case 653: // upload video
                            if (app.getAccountManager().isAnonymous()) {
                                activity.showLoginPopup();
                            } else {
                                if (myChannel != null && !ListUtils.isTextEmpty(myChannel.getId())) {
                                    MoreOptionsDialogs.showUploadVideo(activity);
                                } else {
                                    if (channelHelper != null) {
                                        channelHelper.showTab(activity);
                                    }
                                }
                            }

                            break;
                        case 638: // video library
                            if (app.getAccountManager().isAnonymous()) {
                                DeepLinkHandler.getInstance().handleDeepLink(activity, "exampleapp://intro?ref=24");
                            } else {
                                TabVideoLibraryActivity.start(activity);
                            }
                            break;
                        case 622: // subscribed channels
                            if (app.getAccountManager().isAnonymous()) {
                                DeepLinkHandler.getInstance().handleDeepLink(activity, "exampleapp://intro?ref=22");
                            } else {
                                SubscribeChannelActivity.start(activity, 235);
                            }
                            break;
                        case 633: { // discover
                            ActivityNavigator.openOnMedia(activity, "", 13, 0, false);
                            break;
                        }

                        case 645: { // recommended channels
                            if (app.getServerConfig().isSubscribeRecommendEnabled()) {
                                SubscribeChannelActivity.start(activity, 237);
                            } else {
                                activity.showToastRes(R.string.e666_not_support_function);
                            }
                        }

                        default:
                            break;
                    }
                }

                // The dialog closes after any item click, whichever action ran.
                moreDialog.dismiss();

            }
        });
        BaseRecyclerAdapter.setupRecyclerView(activity, recyclerView, null, itemsAdapterMore, true);
        moreDialog.setContentView(dialogView);
        moreDialog.setOnShowListener(dialog -> {
        });
        moreDialog.show();
    }
}
