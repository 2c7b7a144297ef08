/*
 * Shows the music home screen as a list of home sections fetched from the home endpoint, with
 * pull-to-refresh and an optional banner ad. Item clicks go to playback, a web view, or
 * TabKeengActivity with a numeric type and a payload. onAttach and setUserVisibleHint set
 * fromModule, which makes onCreateView call initView. setUserVisibleHint also calls initView
 * directly when the view already exists inside HomeActivity. initView inflates the stub once,
 * builds the adapter over homeList and schedules reloadData, which starts loadHomeData through the
 * loading flag. The request callbacks refill homeList in place and switch the loading view between
 * content, empty and error states.
 */
package com.jalrolix.mocha.module.keeng.hot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.BannerAdLoader;
import app.listener.ThrottledClickListener;
import app.tabvideo.listener.TabVideoEventDispatcher;
import c.g.b.menu.AppEventHelper;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.android.volley.Response;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.DomainConfig;
import com.jalrolix.mocha.helper.LogUploader;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.ReportStatus;
import com.jalrolix.mocha.helper.ads.AdsPolicy;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.TabKeengActivity;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.eventbus.EventBusHelper;
import com.jalrolix.mocha.module.keeng.home.adapter.MusicHomeAdapter;
import com.jalrolix.mocha.module.keeng.listener.MusicHomeListener;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.MusicHomeModel;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.module.keeng.model.RankModel;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestMusicHome;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.LoadingView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicHomeFragment extends BaseKeengFragment implements SwipeRefreshLayout.OnRefreshListener, MusicHomeListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private ViewStub viewStub;
    private LoadingView loadingView;

    /**
     * The adapter is constructed over this same list instance, so the response handler clears and
     * refills it in place before calling notifyDataSetChanged.
     */
    private List<MusicHomeModel> homeList;
    private MusicHomeAdapter adapter;
    private View actionBar, backButton, tabName;
    private View searchButton;
    // Whether the view stub has already been inflated by initView()
    private boolean viewInflated = false;
    private BannerAdLoader adHelper;
    /**
     * Set true when loadHomeData starts and false in either callback; reloadData checks it so a
     * refresh during a running load does not start a second request.
     */
    private boolean loading;
    private TabVideoEventDispatcher cacheManager;
    /**
     * Counts automatic retries in the error callback; it allows one retry and is set back to 0
     * when the second failure is handled.
     */
    private int retryCount = 0;

    /**
     * Tells onCreateView to inflate and load at once; set when the host is a ModuleActivity or
     * when a visible hint arrives before the view exists.
     */
    private boolean fromModule = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Start time for the "[perform]" log, which reports how long onCreateView took in
        // milliseconds.
        long beginTime = System.currentTimeMillis();

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        viewStub = rootView.findViewById(R.id.vStub);
        actionBar = rootView.findViewById(R.id.layout_action_bar);
        backButton = rootView.findViewById(R.id.iv_back);
        tabName = rootView.findViewById(R.id.tv_tab_name);
        searchButton = rootView.findViewById(R.id.iv_search);

        cacheManager = ApplicationController.getInstance().getTabVideoEventDispatcher();
        // Registered here and removed in onDestroyView, so the registration matches the lifetime
        // of the view.
        if (cacheManager != null) cacheManager.addListener(this);

        if (fromModule) {
            Logger.d(TAG, "load on create");
            // getView() is still null at this point, so this call only sets the visible hint and
            // may set fromModule again; initView below does the actual setup.
            setUserVisibleHint(true);
            initView();
        }

        Logger.info(TAG, "[perform] onCreateView: " + (System.currentTimeMillis() - beginTime));
        return rootView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_home;
    }

    /**
     * Inflates the view stub and sets up the RecyclerView, layout manager, adapter and ad banner,
     * then loads the data.
     */
    private void initView() {
        // A ViewStub can be inflated only once, and a second inflate() throws; the flag is cleared
        // in onDestroyView so a newly created view can inflate its own stub.
        if (viewInflated) {
            return;
        }
        Logger.d(TAG, "initViewStub");

        // Inflate the view stub to get references to the inflated root view
        View rootView = viewStub.inflate();

        // Find child views scoped to the inflated root view
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        loadingView = rootView.findViewById(R.id.loading_view);

        // Initialize home list if needed
        if (homeList == null) {
            homeList = new ArrayList<>();
        }

        // Setup SwipeRefreshLayout
        swipeRefresh.setColorSchemeColors(activity.getResources().getColor(R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(this);

        // Setup RecyclerView with LinearLayoutManager
        layoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        // Prefetches 11 items and keeps 11 detached item views cached, so scrolling back over
        // recent sections needs no rebinding.
        layoutManager.setInitialPrefetchItemCount(11);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(11);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MusicHomeAdapter(activity, homeList, this);
        recyclerView.setAdapter(adapter);

        // Initialize and setup ad banner
        adHelper = new BannerAdLoader(activity);
        // With ads disabled no ad is requested and the adapter never gets the helper; adHelper
        // itself still exists, so onDestroyView can destroy it.
        if (AdsPolicy.areAdsEnabled()) {
            String adId = FirebaseRemoteConfig.getInstance().getString("AD_PLAYER_MUSIC");
            adHelper.load(adId, AdSize.MEDIUM_RECTANGLE, new BannerAdLoader.BannerLoadListener() {
                @Override
                public void onBannerLoaded(AdView adView) {
                    // The banner arrives after the list may already be bound, so the whole adapter
                    // is refreshed to draw it.
                    adapter.notifyDataSetChanged();
                }
            });
            adapter.setAdsHelper(adHelper);
        }

        isHidden = true;
        // hideLoading actually calls showProgress, so the progress indicator shows while the first
        // request is pending.
        hideLoading();

        // Load the data after a short delay
        new Handler().postDelayed(this::reloadData, 300);

        // Set only after all setup succeeded; an exception above leaves it false.
        viewInflated = true;
    }

    /**
     * Passes the home endpoint path to cancelPendingRequests, then issues one home request. It
     * times the request and records success or failure with LogUploader.
     */
    private void loadHomeData() {
        loading = true;
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getHomeV5");
        long startTime = System.currentTimeMillis();

        // Rebuilds homeList from the response, skipping null and empty sections. For example, 5
        // sections with one null and one empty give 3 rows. It then stops the refresh spinner and
        // picks the empty or content state.
        Response.Listener<RestMusicHome> listener = response -> {
            long endTime = System.currentTimeMillis();

            loading = false;
            if (homeList == null) {
                homeList = new ArrayList<>();
            } else {
                homeList.clear();
            }

            MusicHomeModel allModel;
            List<MusicHomeModel> homeDataList = response.getData();

            for (int i = 0; i < homeDataList.size(); i++) {
                allModel = homeDataList.get(i);
                if (allModel != null && !allModel.isEmpty()) {
                    homeList.add(allModel);
                }
            }

            stopRefresh();
            adapter.notifyDataSetChanged();

            if (homeList.isEmpty()) {
                showEmptyState();
            } else {
                showContent();
            }

            // Logs the elapsed milliseconds and the start time as strings, with status SUCCESS.
            LogUploader.getInstance(ApplicationController.getInstance())
                    .insertLog("MUSIC_GET_HOME", endTime - startTime + "",
                            startTime + "", ReportStatus.SUCCESS.getValue());
        };

        // The first failure schedules one retry and returns without touching the UI, so the
        // spinner keeps running. A second failure gives up, and an error view appears only when no
        // sections are shown, which keeps earlier data on screen.
        Response.ErrorListener errorListener = volleyError -> {
            long endTime = System.currentTimeMillis();

            loading = false;

            // Trace: retryCount 0 → becomes 1 and loadHomeData reruns after 3 s; if that fails, 1
            // < 1 is false, so the code falls through and resets the count to 0.
            if (retryCount < 1) {
                retryCount++;
                // Retry after a delay
                new Handler().postDelayed(this::loadHomeData, 3000);
                return;
            }

            stopRefresh();
            loading = false;
            retryCount = 0;

            if (this.homeList == null || homeList.isEmpty()) {
                // The retry click shows progress again and goes through reloadData, so it is
                // ignored while a load is running.
                showLoadingError(v -> {
                    hideLoading();
                    reloadData();
                });
            }

            // Any Volley error, not only a timeout, is logged with status ERROR_TIMEOUT.
            LogUploader.getInstance(ApplicationController.getInstance())
                    .insertLog("MUSIC_GET_HOME", endTime - startTime + "",
                            startTime + "", ReportStatus.ERROR_TIMEOUT.getValue());
        };

        new KeengApi().loadHome(listener, errorListener);
    }

    public static MusicHomeFragment newInstance() {
        Bundle args = new Bundle();
        MusicHomeFragment fragment = new MusicHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Entry point for every load (initial, swipe, retry). While a request is in flight, both the
     * data reload and the ad reload are skipped.
     */
    private void reloadData() {
        if (!loading) {
            loadHomeData();
            if (adHelper != null && AdsPolicy.areAdsEnabled()) {
                adHelper.loadAd();
            }
        }
    }

    /**
     * A non-null recyclerView means initView has run, and initView also makes homeList non-null
     * before size() is read.
     */
    @Override
    public void onEmptyAction() {
        if (NetworkUtils.isConnected(activity)
                && recyclerView != null
                && homeList.size() == 0) {
            onRefresh();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inside a ModuleActivity the screen is closed with finish(); in other hosts the press
        // goes to onBackPressed.
        backButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                if (activity instanceof ModuleActivity) {
                    activity.finish();
                } else if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        searchButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                ListUtils.openSearch(activity, 241);
            }
        });

        // In HomeActivity there is no back button. The tab name gets a left margin of
        // spacing_normal, and the action bar gets the home top margin. Other hosts get both
        // margins zeroed and log a "music_click" event.
        if (activity instanceof HomeActivity) {
            backButton.setVisibility(View.GONE);
            // Indent the tab name by the spacing_normal dimension
            ListUtils.setMargins(tabName,
                    ListUtils.getDimensionPixel(R.dimen.v5_spacing_normal, getResources()),
                    tabName.getTop(),
                    tabName.getRight(),
                    tabName.getBottom());
            ListUtils.setMargins(actionBar,
                    actionBar.getLeft(),
                    ListUtils.getDimensionPixel(R.dimen.v5_margin_top_action_bar_home, getResources()),
                    actionBar.getRight(),
                    actionBar.getBottom());
        } else {
            backButton.setVisibility(View.VISIBLE);
            ListUtils.setMargins(tabName,
                    0,
                    tabName.getTop(),
                    tabName.getRight(),
                    tabName.getBottom());
            ListUtils.setMargins(actionBar,
                    actionBar.getLeft(),
                    0,
                    actionBar.getRight(),
                    actionBar.getBottom());

            AppEventHelper.logEvent(ApplicationController.getInstance(), "music_click", null);
        }

    }

    /**
     * Posted on the shared event bus; a true flag makes onEvent scroll the list back to the first
     * row.
     */
    public static class ScrollToTopEvent {
        boolean scrollToTop;

        public ScrollToTopEvent(boolean scrollToTop) {
            this.scrollToTop = scrollToTop;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (cacheManager != null) cacheManager.removeListener(this);
        if (adHelper != null) adHelper.destroy();
        // Cleared so that after the view is recreated, initView inflates the new stub instead of
        // returning early.
        viewInflated = false;

        super.onDestroyView();
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop, because that is when the
     * fragment is registered. Non-null layoutManager and recyclerView mean initView has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicHomeFragment.ScrollToTopEvent event) {
        // If event is triggered and view is available --> scroll to top
        if (event.scrollToTop && layoutManager != null) {
            // Check if recyclerView is not null and scroll to top
            if (recyclerView != null) {
                // Stops any fling first, so the smooth scroll to position 0 starts from rest.
                recyclerView.stopScroll();
                if (layoutManager != null) {
                    layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // At this point getActivity() returns the context just attached, so the host type is known
        // before onCreateView.
        if (getActivity() instanceof ModuleActivity) {
            fromModule = true;
        }
    }

    @Override
    public void onRefresh() {
        // Reload data after a short delay
        new Handler().postDelayed(this::reloadData, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so scroll events reach only a
        // started fragment.
        EventBusHelper.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHelper.getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // A visible hint before attach, with no view or activity, is stored in fromModule so
        // onCreateView sets the screen up later.
        if (visible && getView() == null && getActivity() == null) {
            fromModule = true;
            return;
        }
        // Inside HomeActivity, becoming visible initializes now if the view exists, or defers
        // through fromModule otherwise; repeated calls are no-ops because of the viewInflated
        // guard.
        if (visible && getActivity() instanceof HomeActivity) {
            if (getView() == null) {
                fromModule = true;
            } else {
                initView();
            }
        }
    }

    @Override
    protected void stopRefresh() {
        // swipeRefresh exists only after initView, so earlier calls do nothing.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    public void hideLoading() {
        if (loadingView == null) return;
        loadingView.showProgress();
    }

    public void showEmptyState() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        // The response handler calls this only with an empty homeList, so there it takes the
        // showNoData branch; the hide branch serves callers that already have data.
        if (homeList != null && !homeList.isEmpty()) {
            // Has data → hide the loading view
            if (loadingView != null) loadingView.hide();
        } else {
            // No data at all → show no data
            if (loadingView != null) loadingView.showNoData();
        }
    }

    public void showContent() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        if (loadingView != null) loadingView.hide();
    }

    @Override
    public void onAllModelClick(AllModel allModel) {
        try {
            if (allModel == null || activity == null) return;

            // Dispatch by item type: 1 plays the item, 2 and 101 open tab 171 with the item, 3
            // plays it as video, 20 and 100 open tab 117 with the item converted to a playlist, 5
            // and 911 do nothing, and any other type opens its URL in a web view. Exceptions are
            // logged instead of thrown.
            switch (allModel.getType()) {
                case 1:
                    activity.playModel(allModel, false);
                    return;
                case 2:
                case 101:
                    openTabKeeng(171, allModel);
                    return;
                case 3:
                    activity.playVideo(allModel);
                    return;
                case 5:
                    return;
                case 20:
                    openTabKeeng(117, MediaListUtils.convertToPlaylist(allModel));
                    return;
                case 100:
                    openTabKeeng(117, MediaListUtils.convertToPlaylist(allModel));
                    return;
                case 911:
                    return;
                default:
                    DomainConfig.getInstance(activity);
                    DomainConfig.openWebViewWithFlag((ApplicationController) activity.getApplication(), activity, allModel.getUrl());
            }
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    @Override
    public void onTopicItemClick(Topic topic) {
        if (topic == null || activity == null) return;
        openTabKeeng(192, topic);
    }

    @Override
    public void onTopicHome(Topic topic) {
        if (topic == null || activity == null) return;
        openTabKeeng(118, topic);
    }

    public void showLoadingError(View.OnClickListener retryListener) {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        if (this.loadingView != null) {
            this.loadingView.showNoConnection();
            this.loadingView.setLoadingErrorListener(retryListener);
        }
    }

    @Override
    public void onCategoryClick(View v, String categoryId) {
        int type;
        // Only the listed category ids open a tab, each with the same number as its type and no
        // payload. For example, "160" opens tab 160, while "999" maps to 0 and returns.
        switch (categoryId) {
            case "159":
                type = 159;
                break;
            case "172":
                type = 172;
                break;
            case "160":
                type = 160;
                break;
            case "162":
                type = 162;
                break;
            case "191":
                type = 191;
                break;
            case "161":
                type = 161;
                break;
            case "173":
                type = 173;
                break;
            case "205":
                type = 205;
                break;
            case "168":
                type = 168;
                break;
            default:
                type = 0;
                break;
        }
        if (type == 0) return;
        openTabKeeng(type, null);
    }

    @Override
    public void onPlaylistClick(PlayListModel playlistModel) {
        if (null == playlistModel || activity == null) return;
        openTabKeeng(117, playlistModel);
    }

    @Override
    public void onTopicOpen(Topic topic) {
        if (topic == null || activity == null) return;
        openTabKeeng(141, topic);
    }

    @Override
    public void onRankSongClick(RankModel rankModel, int position) {
        if (rankModel == null || activity == null) return;
        // The rank's type is used as both the id and the type of the playing list, and playback
        // starts at the clicked position within the rank's songs.
        PlayingList playingList = new PlayingList();
        playingList.setId(rankModel.getType());
        playingList.setSongList(rankModel.getListSong());
        playingList.setType(rankModel.getType());
        playingList.setName(rankModel.getTitle());
        activity.playList(playingList, position);
    }

    @Override
    public void onRankClick(RankModel rankModel) {
        openTabKeeng(168, rankModel);
    }

    @Override
    public void onAllModelOpen(AllModel allModel) {
        activity.showCategories(allModel);
    }

    /**
     * Every tab is opened with extras TYPE and DATA. A null payload passes the cast (category
     * clicks send null), but any non-null payload must implement Serializable, or the cast throws
     * ClassCastException.
     */
    private void openTabKeeng(int tabType, Object data) {
        if (activity != null) {
            Intent intent = new Intent(activity, TabKeengActivity.class);
            intent.putExtra("TYPE", tabType);
            intent.putExtra("DATA", (Serializable) data);
            activity.startActivity(intent);
        }
    }

    @Override
    public String createTag() {
        return "MusicHomeFragment";
    }

}
