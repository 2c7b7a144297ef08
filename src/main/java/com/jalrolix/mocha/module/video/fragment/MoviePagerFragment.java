/*
 * Shows one category of videos as a two-column grid with pull-to-refresh, scroll-triggered paging
 * in pages of 20, and a loading, empty or no-connection view. initViews reads the category and tab
 * position from the arguments built by createArguments. onActivityCreated registers with the tab
 * event dispatcher, which onDestroyView undoes, and fetches the video service; loadData can run
 * only after that. Every load goes through loadData, which shares offset, pageToken, hasMore,
 * isLoading and the items list with the paging, refresh and callback code. Tapping an item opens
 * the video, sometimes behind a VIP ad dialog, and menu actions like, save, queue or share it.
 */
package com.jalrolix.mocha.module.video.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import api.request.DataListener;
import app.video.service.VideoService2;
import app.database.dao.VideoStore;
import app.listener.ObjectActionListener;
import app.listener.ObjectActionListener2;
import app.listener.ThrottledClickListener;
import c.g.b.menu.MoreOptionsDialogs;
import c.g.b.menu.Logger;
import c.g.b.menu.ListUtils;
import app.tabvideo.listener.TabVideoEventDispatcher;
import app.tabvideo.bridge.ShareHelper;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.model.tab_video.AdsRegisterVip;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.widget.CustomGridLayoutManager;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.module.keeng.widget.LoadingView;
import com.jalrolix.mocha.ui.tabvideo.adapter.VideoGridAdapter;
import app.tabvideo.listener.TabVideoListener;
import com.jalrolix.mocha.ui.tabvideo.listener.CategoryListener;
import com.jalrolix.mocha.ui.tabvideo.listener.InternetChangeListener;
import com.jalrolix.mocha.v5.home.fragment.BaseHomeFragment;

import java.util.ArrayList;

import org.json.JSONException;

public class MoviePagerFragment extends BaseHomeFragment implements
        TabVideoListener, SwipeRefreshLayout.OnRefreshListener,
        BaseRecyclerAdapter.ListEventListener, ObjectActionListener, ObjectActionListener2, CategoryListener,
        InternetChangeListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.loading_view)
    LoadingView loadingView;

    /**
     * Built in initViews over the same items list that loadData fills, and told of changes only
     * through notifyDataSetChanged.
     */
    private VideoGridAdapter adapter;

    /**
     * Holds Video objects in display order; it is kept across view recreation but cleared in
     * initViews and whenever a page at offset 0 arrives.
     */
    private ArrayList<Object> items;
    /**
     * True only after a successful page returned at least 20 videos; each load resets it to false,
     * so onLoadMore cannot fire while a request is out.
     */
    private boolean hasMore;
    private String categoryId = "";
    /**
     * Tab index from the arguments, compared with the reselected tab; it stays -1 when no
     * arguments were given.
     */
    private int position = -1;

    private TabVideoEventDispatcher subscriptionManager;
    private VideoService2 videoRepository;

    private GridLayoutManager layoutManager;

    /**
     * Start index of the next request, advanced by 20 per page; zero means the next result
     * replaces the whole list.
     */
    private int offset;
    private String pageToken;

    /**
     * Stops requests from overlapping; loadData sets it and only onComplete clears it.
     */
    private boolean isLoading;

    /**
     * Packs tab arguments under the keys "position", "CURRENT_POSITION" and "categoryId";
     * initViews reads back only "position" and "categoryId".
     */
    public static Bundle createArguments(int position, int isShowMusicPlayer, String prefixChannelId) {
        com.ogaclejapan.smarttablayout.utils.v4.Bundler b = new com.ogaclejapan.smarttablayout.utils.v4.Bundler();
        b.putInt("position", position);
        b.putInt("CURRENT_POSITION", isShowMusicPlayer);
        b.putString("categoryId", prefixChannelId);
        return b.get();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the listener added in onActivityCreated, so the dispatcher no longer calls
        // into a fragment whose views are gone.
        if(subscriptionManager != null) {
            subscriptionManager.removeListener(this);
        }
        super.onDestroyView();
    }


    @Override
    public void onObjectHide(Object item, int position) {

    }

    @Override
    public void onObjectRemove(Object item, int position) {
        // Opens the options dialog for the video; this fragment receives the chosen action in
        // onObjectAction.
        if (item instanceof Video) {
            MoreOptionsDialogs.showVideoOptions(activity, (Video) item, this);
        }
    }

    @Override
    public void onObjectBind(Object item, int position) {
        if (item instanceof Video) {
            Video video = (Video) item;
            // Tags the video with this tab's category before it is opened.
            video.setCategoryId(categoryId);

            // If the account holds a VIP ad offer for this category, the event is reported and the
            // video opens only from the dialog's callback; otherwise it opens at once.
            AdsRegisterVip adsRegisterVip = app.getAccountManager().getAdsRegisterVip(categoryId);
            if (adsRegisterVip != null) {
                String info = "timestamp=" + System.currentTimeMillis() + "|cateId=" + categoryId;
                ActionHelper.reportError(ApplicationController.getInstance(),
                        "POPUP_VIP",
                        info);
                ActionHelper.showAdsDialog(app, activity, adsRegisterVip,
                        result -> app.getAppComponent()
                                .settings()
                                .openVideo(activity, (Video) item));
            } else {
                app.getAppComponent()
                        .settings()
                        .openVideo(activity, video);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Skipped when the last page was short or a request is still running. For example, after
        // the first page offset goes from 0 to 20, so the next request asks for items 20 to 39.
        if (hasMore && !isLoading) {
            offset += 20;
            Logger.d(TAG, "onLoadMore loadData ...");
            loadData(false);
        }
    }

    @Override
    public void onObjectAction(Object item, int type) {
        // Ignores actions once the activity is gone or finishing, because every branch below shows
        // UI on it.
        if (this.activity == null || activity.isFinishing() || item == null) {
            return;
        }
        // Every menu action except type 654 requires a logged-in user
        if (type != 654 && ApplicationController.getInstance().getAccountManager().isAnonymous()) {
            activity.showLoginDialog(null);
            return;
        }
        Video video;
        switch (type) {
            // like
            case 655:
                if (item instanceof Video) {
                    video = (Video) item;
                    // The like is sent as an app action log for the video's feed content, and a
                    // toast confirms it only when data comes back.
                    FeedModelOnMedia feed = FeedModelOnMedia.convertVideoToFeedModelOnMedia(video);
                    WSOnMedia rest = new WSOnMedia(app);
                    rest.logActionApp(feed.getFeedContent().getUrl(), "", feed.getFeedContent(),
                            FeedModelOnMedia.ActionLogApp.LIKE, "", feed.getBase64RowId(), "",
                            FeedModelOnMedia.ActionFrom.mochavideo, new DataListener<String>() {

                                @Override
                                public void onData(String url, String response) {
                                    if (activity != null) {
                                        activity.showToastRes(R.string.add_favorite_success);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onError(String s) {

                                }
                            });

                }
                break;
            // save to library
            case 670:
                if (item instanceof Video) {
                    // Both store calls add the video only if it is absent, so repeating the action
                    // keeps one entry while the toast still shows.
                    VideoStore.getInstance((ApplicationController) activity.getApplication())
                            .saveIfMissing((Video) item);
                    activity.showToastRes(R.string.videoSavedToLibrary);
                }
                break;
            // watch later
            case 656:
                if (item instanceof Video) {
                    video = (Video) item;
                    VideoStore.getInstance((ApplicationController) activity.getApplication())
                            .addLaterIfMissing(video);
                    activity.showToastRes(R.string.add_later_success);
                }
                break;
            // share
            case 192:
                ShareHelper.showShareDialog(activity, item);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        subscriptionManager = app.getTabVideoEventDispatcher();
        if (subscriptionManager != null) {
            subscriptionManager.addListener(this);
        }
        videoRepository = app.getAppComponent()
                .client();

        // Loads after a 300 ms delay and shows the full-screen progress only when the list is
        // still empty.
        if (canLoadData()) {
            new Handler().postDelayed(() -> {
                loadData(ListUtils.isEmpty(items));
            }, 300);
        }
    }

    @Override
    public int getTabColor() {
        return ContextCompat.getColor(activity, R.color.home_tab_video);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can run before onActivityCreated, in which case loadData returns at once because the
        // service is still null.
        if (canLoadData()) {
            loadData(ListUtils.isEmpty(items));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pager_content_v2;
    }

    @Override
    public void initViews() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryId = arguments.getString("categoryId");
            position = arguments.getInt("position");
        }

        Logger.i(TAG, "onCreateView categoryId: " + categoryId + ", position: " + position);

        loadingView.setBtnRetryListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                loadData(true);
            }
        });
        swipeRefreshLayout.setColorSchemeColors(getTabColor());
        swipeRefreshLayout.setOnRefreshListener(this);

        // Reusing the list keeps the adapter and the items field pointing at the same object.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        adapter = new VideoGridAdapter(activity);
        adapter.setItems(items);
        adapter.setListener(this);
        // Two columns with normal spacing; the load-more listener calls onLoadMore when the user
        // scrolls near the end.
        layoutManager = new CustomGridLayoutManager(activity, 2);
        BaseRecyclerAdapter.setupGridRecycler(activity, recyclerView, layoutManager, adapter, 2, R.dimen.v5_spacing_normal, true);
        BaseRecyclerAdapter.setLoadMoreListener(recyclerView, this);
    }

    @Override
    public void onInternetChanged() {
        Logger.d(TAG, "onInternetChanged");
        // Reloads only when a connection is present, and again shows progress only if nothing is
        // displayed.
        if (NetworkUtils.isConnected(activity) && canLoadData()) {
            loadData(ListUtils.isEmpty(items));
        }
    }

    @Override
    public void onRefresh() {
        // A running load will end the refresh itself, so here the spinner is just stopped.
        if (isLoading) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        // Resetting offset first makes onData clear and refill the list even when the progress
        // view stays hidden because items exist.
        offset = 0;
        pageToken = "";
        loadData(ListUtils.isEmpty(items));
    }

    @Override
    public void onTabReselected(int position) {
        Logger.d(TAG, "onTabReselected currentPosition: " + position + ", position: " + this.position + ", isVisibleToUser: " + isVisibleToUser);
        // Scrolls only the tab whose position matches, so reselecting another tab leaves this grid
        // alone.
        if (position == this.position) {
            scrollToTop();
        }
    }

    @Override
    public TabLayout getTabLayout() {
        return null;
    }

    private void scrollToTop() {
        if (layoutManager != null && recyclerView != null) {
            // stopScroll halts any fling first; any exception from the scroll is printed and
            // ignored.
            try {
                recyclerView.stopScroll();
                layoutManager.smoothScrollToPosition(recyclerView, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadData(boolean showLoading) {
        // Returns without a request while one is running, or before onActivityCreated has set the
        // service.
        if (isLoading || videoRepository == null) {
            return;
        }
        isLoading = true;
        // Cleared here so that a failed or empty load leaves paging off until a full page arrives.
        hasMore = false;
        if (showLoading) {
            if (loadingView != null) {
                loadingView.showProgress();
            }
            // Showing progress means a fresh start, so paging state goes back to the first page.
            offset = 0;
            pageToken = "";
        }
        videoRepository.loadVideoPage(categoryId, offset, 20, pageToken, new DataListener<ArrayList<Video>>() {
            @Override
            public void onData(String key, ArrayList<Video> videoList) throws JSONException {
                if (recyclerView != null) {
                    recyclerView.stopScroll();
                }
                if (items == null) {
                    items = new ArrayList<>();
                }
                if (offset == 0) {
                    items.clear();
                }

                if (ListUtils.isNotEmpty(videoList)) {
                    for (Video item : videoList) {
                        // Videos already in the list, by Video equality, are skipped so that
                        // overlapping pages do not repeat cards.
                        if (items.contains(item)) {
                            continue;
                        }
                        // Each new video gets its watch-later flag from the service before it is
                        // shown.
                        item.setWatchLater(videoRepository.isWatchLater(item));
                        items.add(item);
                    }
                    // A full page means more items may follow
                    hasMore = videoList.size() >= 20;
                }
                if (adapter != null) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }

                // An empty list after the load shows the no-data state; if there are any items,
                // the loading view is hidden.
                if (ListUtils.isEmpty(items)) {
                    if (loadingView != null) {
                        loadingView.showNoData();
                    }
                } else {
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                }
            }

            @Override
            public void onError(String s) {
                // A failed first page empties the grid, while a failed later page keeps what is
                // already shown.
                if (offset == 0) {
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    items.clear();

                    if (adapter != null) {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }
                // The no-connection state, whose retry button calls loadData(true), appears only
                // when nothing is on screen.
                if (ListUtils.isEmpty(items)) {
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
            public void onComplete() {
                // Releases the isLoading guard and marks the initial data as loaded; without this
                // call no later load can start.
                isLoading = false;
                isDataInitiated = true;
                hideRefresh();
            }
        });
    }

    /**
     * Stops the refresh spinner; it runs after each load completes.
     */
    public void hideRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

}
