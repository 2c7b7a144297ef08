/*
 * Shows one tab of a paged video feed in a RecyclerView, built as one flat list of VideoFeedItem
 * rows from several separate repository calls. loadFeed fetches the main list 20 items at a time
 * and rebuilds the top of the list on the first page. loadTrendingChannels, and on the hot tab
 * loadSuggestedVideos and loadNewVideos, each fetch one box and splice it near the top by scanning
 * row types. All loaders share the items list, the cached box rows that are re-added after each
 * rebuild, and per-loader busy flags that drop a call while an earlier one is still running.
 */
package com.jalrolix.mocha.module.video.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import app.ads.NativeAdManager;
import api.request.DataListener;
import app.video.service.VideoService2;
import app.tabvideo.bridge.AppPrefs;
import app.tabvideo.bridge.ShareHelper;
import app.tabvideo.listener.TabVideoEventDispatcher;
import app.database.dao.VideoStore;
import app.listener.ObjectActionListener2;
import app.listener.ThrottledClickListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import c.g.b.menu.MoreOptionsDialogs;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.natcom.superapp.R;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.action.ActionHelper;
import com.jalrolix.mocha.helper.ads.AdsManager;
import com.jalrolix.mocha.helper.ads.AdsPolicy;
import com.jalrolix.mocha.model.tab_video.AdsRegisterVip;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.model.tab_video.VideoBannerItem;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.videohome.adapter.VideoPagerAdapter;
import com.jalrolix.mocha.module.videohome.listener.VideoItemActionListener;
import com.jalrolix.mocha.module.videohome.model.VideoCategory;
import com.jalrolix.mocha.module.videohome.model.VideoFeedItem;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.module.keeng.widget.LoadingView;
import app.tabvideo.listener.TabVideoListener;
import com.jalrolix.mocha.ui.tabvideo.listener.CategoryListener;
import com.jalrolix.mocha.ui.tabvideo.listener.InternetChangeListener;
import com.jalrolix.mocha.v5.home.fragment.BaseHomeFragment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The fragment is its own refresh, adapter, load-more, options-dialog, category and network
 * listener, so every callback works on the same fields below.
 */
public class VideoPagerFragment extends BaseHomeFragment implements TabVideoListener,
        SwipeRefreshLayout.OnRefreshListener, VideoItemActionListener,
        BaseRecyclerAdapter.ListEventListener, ObjectActionListener2, CategoryListener,
        InternetChangeListener {
    /**
     * Stays -1 until initViews reads the "position" argument; onTabReselected scrolls only when
     * the reselected index equals it.
     */
    private int tabPosition = -1;
    private String categoryId = "";
    /**
     * True only when the "TYPE" argument equals "hot"; it adds the suggestion and new-video boxes,
     * changes the feed's tab type and header text, and selects 3 instead of 2 for
     * setupRecyclerView.
     */
    private boolean isHotTab = false;
    private VideoService2 repository;
    private VideoPagerAdapter adapter;
    /**
     * Rows handed to the adapter in initViews; each loader edits this list in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<VideoFeedItem> items;
    private LinearLayoutManager layoutManager;
    private TabVideoEventDispatcher networkChangeRegistry;
    /**
     * Cached box rows that survive first-page rebuilds: loadFeed clears items on page one and
     * re-adds whichever of these are non-null, and each box loader replaces its own field and its
     * own row.
     */
    private VideoFeedItem suggestItem, trendingChannelItem;
    /**
     * Offset of the feed page being requested, raised by 20 in onLoadMore and set to 0 on refresh
     * or reset; loadFeed's callbacks compare it with 0 to tell the first page from later pages.
     */
    private int offset;
    private VideoFeedItem newVideosItem;
    private String pageToken;
    /**
     * Set from the size of the last non-empty page and cleared at the start of every loadFeed, so
     * after a failed or empty request onLoadMore does nothing.
     */
    private boolean hasMore;
    /**
     * Per-loader busy flags: each loader returns at once while its flag is set and clears it in
     * its onComplete, so repeated triggers do not send duplicate requests.
     */
    private boolean isLoading, isLoadingSuggested, isLoadingHot, isLoadingChannels;
    private boolean channelsLoaded, suggestedLoaded, hotLoaded;
    /**
     * True once a feed request has completed; loadTrendingChannels moves the box header only when
     * it is set.
     */
    private boolean initialLoadDone;
    /**
     * Set by pull-to-refresh, forwarded to loadVideosPaged, and cleared when the feed request
     * completes.
     */
    private boolean refreshing = false;
    private VideoFeedItem bannerItem;
    private VideoFeedItem featuredItem;
    /**
     * Type 5 title row rebuilt on every first feed page and kept here so loadTrendingChannels can
     * move it under a newly inserted channel box.
     */
    private VideoFeedItem boxHeaderItem;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Videos added since the last reset; the inline-ad spacing in loadFeed is based on it.
     */
    int itemCount = 0;
    /**
     * Inline ad rows added since the last reset; loadFeed stops adding ads once it exceeds 8.
     */
    int inlineAdCount = 0;

    @Override
    public void onInternetChanged() {
        Logger.d(TAG, "onInternetChanged");
        // Loads run only when a connection exists and canLoadData agrees.
        if (NetworkUtils.isConnected(activity) && canLoadData()) {
            // reset is true only when no rows are shown, so a reconnect with a filled list keeps
            // the current offset and does not show the progress view.
            loadFeed(ListUtils.isEmpty(items));
            loadTrendingChannels();
            if (isHotTab) {
                loadSuggestedVideos();
                loadNewVideos();
                onHotTabLoaded();
            }
        }
    }

    @Override
    public int getTabColor() {
        return ContextCompat.getColor(activity, R.color.home_tab_video);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Runs the same load sequence as onInternetChanged on every visibility change that passes
        // canLoadData; the busy flags drop calls that arrive while earlier loads are still
        // running.
        if (canLoadData()) {
            loadFeed(ListUtils.isEmpty(items));
            loadTrendingChannels();
            if (isHotTab) {
                loadSuggestedVideos();
                loadNewVideos();
                onHotTabLoaded();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener registered here is removed again in onDestroyView.
        networkChangeRegistry = app.getTabVideoEventDispatcher();
        if (networkChangeRegistry != null) {
            networkChangeRegistry.addListener(this);
        }
        // Every loader returns without a request while repository is null, so loads triggered
        // before this point have no effect.
        repository = app.getAppComponent().client();
        if (canLoadData()) {
            // The first load waits 300 ms on a Handler bound to the calling thread's looper, so it
            // runs after this lifecycle callback has returned.
            new Handler().postDelayed(() -> {
                loadFeed(ListUtils.isEmpty(items));
                loadTrendingChannels();
                if (isHotTab) {
                    loadSuggestedVideos();
                    loadNewVideos();
                    onHotTabLoaded();
                }
            }, 300);
        }
    }

    private void onHotTabLoaded() {
    }

    @Override
    public void onDestroyView() {
        if (networkChangeRegistry != null) {
            networkChangeRegistry.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // A pull during a running feed load only stops the spinner; offset and the counters stay
        // as they are for the request already in flight.
        if (isLoading) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        refreshing = true;
        // With offset at zero, loadFeed's onData treats the response as the first page even when
        // reset is false, so the old rows stay visible until the new page replaces them.
        offset = 0;
        pageToken = "";
        itemCount = 0;
        inlineAdCount = 0;
        loadFeed(ListUtils.isEmpty(items));
        loadTrendingChannels();
        if (isHotTab) {
            loadSuggestedVideos();
            loadNewVideos();
            onHotTabLoaded();
        }
        AdsManager.getInstance().refreshNativeAds();
    }

    @Override
    public void initViews() {
        // Without arguments the tab keeps an empty category, position -1 and the non-hot
        // behaviour; createArguments writes the keys read here.
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getString("categoryId");
            tabPosition = args.getInt("position");
            isHotTab = "hot".equals(args.getString("TYPE"));
        }
        Logger.i(TAG, "onCreateView isTabHot: " + isHotTab + ", categoryId: " + categoryId + ", position: " + tabPosition);

        // Retry always passes reset true, so paging restarts from offset 0 and the progress view
        // is shown while the feed loads.
        loadingView.setBtnRetryListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                loadFeed(true);
                loadTrendingChannels();
                if (isHotTab) {
                    loadSuggestedVideos();
                    loadNewVideos();
                    onHotTabLoaded();
                }
            }
        });
        swipeRefreshLayout.setColorSchemeColors(getTabColor());
        swipeRefreshLayout.setOnRefreshListener(this);
        // When the view is recreated, the existing list is cleared rather than replaced, so rows
        // from the previous view are dropped before the new adapter receives it.
        if (items == null) {
            items = new ArrayList<>();
        } else items.clear();
        adapter = new VideoPagerAdapter(activity); // Khởi tạo Adapter
        adapter.setItems(items);
        adapter.setListener(this);
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        BaseRecyclerAdapter.setupRecyclerView(activity, recyclerView, layoutManager, adapter, true, isHotTab ? 3 : 2);
        // Load-more events from scrolling arrive at onLoadMore.
        BaseRecyclerAdapter.setLoadMoreListener(recyclerView, this);
    }

    public void stopRefreshing() {
        // Does nothing once swipeRefreshLayout is null, so a late feed callback does not touch a
        // missing view.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    @SuppressWarnings("unchecked")
    private void openVideo(Video video) {
        if (video == null) {
            return;
        }
        if (activity == null || app == null) {
            return;
        }
        // Only category "1001" keeps this id history: a list of strings read through a Gson
        // TypeToken, stored oldest first, without duplicates and capped at 50. Example: with 50
        // stored ids, opening a new video appends it as the 51st and removes index 0, leaving 50.
        if (ListUtils.isEqual(categoryId, "1001")) {
            ArrayList<String> cacheIds = (ArrayList<String>) AppPrefs.getInstance().get("CACHE_IDS", new TypeToken<ArrayList<String>>() {
            }.getType());
            String videoId = video.getId();
            // A missing or empty stored list starts a new one.
            if (ListUtils.isEmpty(cacheIds)) {
                cacheIds = new ArrayList<>();
            }
            if (ListUtils.hasText(videoId)) {
                if (!cacheIds.contains(videoId)) {
                    cacheIds.add(videoId);
                    if (cacheIds.size() > 50) {
                        cacheIds.remove(0);
                    }
                    AppPrefs.getInstance().put("CACHE_IDS", cacheIds);
                }
            }
        }
        // The category is set on the video before either open path runs.
        video.setCategoryId(categoryId);
        // A non-null AdsRegisterVip for this category means the video opens only from the dialog's
        // callback, after an error report with the current time and category is sent under
        // "POPUP_VIP".
        AdsRegisterVip adsRegisterVip = app.getAccountManager().getAdsRegisterVip(categoryId);
        if (adsRegisterVip != null) {
            String logContent = "timestamp=" + System.currentTimeMillis() + "|cateId=" + categoryId;
            ActionHelper.reportError(ApplicationController.getInstance(), "POPUP_VIP", logContent);
            ActionHelper.showAdsDialog(app, activity, adsRegisterVip, o -> app.getAppComponent().settings().openVideo(activity, video));
        } else {
            app.getAppComponent().settings().openVideo(activity, video);
        }
    }

    /**
     * Requests one page of 20 items for the category and merges it into items; reset restarts
     * paging at offset 0, zeroes both ad counters and shows the progress view.
     */
    private void loadFeed(boolean reset) {
        initialLoadDone = false;
        // A call while a page is loading is dropped, so only one feed request is outstanding at a
        // time; isLoading is cleared only in onComplete.
        if (isLoading || repository == null) return;
        isLoading = true;
        // hasMore stays false unless this request returns a non-empty page.
        hasMore = false;
        if (reset) {
            if (loadingView != null) {
                loadingView.showProgress();
            }
            offset = 0;
            pageToken = "";
            itemCount = 0;
            inlineAdCount = 0;
        }
        // The hot tab sends tab type "1" and other tabs an empty string; loadNewVideos sends "2"
        // to the same repository method.
        String tabType = isHotTab ? "1" : "";
        repository.loadVideoListByKey(categoryId, offset, 20, pageToken,
                tabType, new DataListener<ArrayList<Object>>() {
                    @Override
                    public void onComplete() {
                        // Ends the refresh, clears the feed busy flag, stops the spinner and marks
                        // a feed load as done, which loadTrendingChannels checks before moving the
                        // header.
                        refreshing = false;
                        initialLoadDone = true;
                        isLoading = false;
                        isDataInitiated = true;
                        stopRefreshing();
                    }

                    @Override
                    public void onError(String s) {
                        // A first-page failure rebuilds the list from the cached box rows alone,
                        // so boxes that did load still show; a failure on a later page leaves the
                        // existing rows alone.
                        if (offset == 0) {
                            if (items == null) {
                                items = new ArrayList<>();
                            }
                            items.clear();
                            // Đưa Banner và các box vào danh sách ngay cả khi lỗi
                            if (isHotTab) {
                                if (bannerItem != null) items.add(bannerItem);
                                if (suggestItem != null) items.add(suggestItem);
                                if (trendingChannelItem != null) items.add(trendingChannelItem);
                                if (newVideosItem != null) items.add(newVideosItem);
                                if (featuredItem != null) items.add(featuredItem);
                            } else if (trendingChannelItem != null) {
                                // On non-hot tabs only the channel box is kept, at index 0 of the
                                // now empty list.
                                items.add(0, trendingChannelItem);
                            }
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                        // The no-connection view appears only when not even a cached box could be
                        // placed.
                        if (ListUtils.isEmpty(items)) {
                            if (loadingView != null) loadingView.showNoConnection();
                        } else {
                            if (loadingView != null) loadingView.hide();
                        }
                    }

                    @Override
                    public void onData(String title, ArrayList<Object> videos) {
                        if (recyclerView != null) {
                            // Any running fling is stopped before the list contents change.
                            recyclerView.stopScroll();
                        }

                        if (items == null) {
                            items = new ArrayList<>();
                        }

                        // The first page is recognised by offset alone, so any refresh or reset
                        // that set offset to zero rebuilds the list from scratch.
                        boolean isFirstPage = (offset == 0);
                        boolean gotHeader = false;

                        if (isFirstPage) {
                            items.clear();
                            // Đưa Banner và Featured lên đầu danh sách nếu có
                            if (isHotTab) {
                                if (bannerItem != null) items.add(bannerItem);
                                if (suggestItem != null) items.add(suggestItem);
                                if (trendingChannelItem != null) items.add(trendingChannelItem);
                                if (newVideosItem != null) items.add(newVideosItem);
                                if (featuredItem != null) items.add(featuredItem);
                                gotHeader = true;
                            } else {
                                if (trendingChannelItem != null) {
                                    items.add(trendingChannelItem);
                                    gotHeader = true;
                                }
                            }

                            // Tạo tiêu đề "Box Hot Video/Video mới nhất" (type 5)
                            boxHeaderItem = new VideoFeedItem();
                            // The title is the server title when present, otherwise a string
                            // chosen by tab type; with no activity attached the header stays
                            // untitled.
                            boxHeaderItem.setCategoryId(categoryId);
                            boxHeaderItem.setType(5);
                            if (TextUtils.isEmpty(title)) {
                                if (activity != null) {
                                    boxHeaderItem.setTitle(activity.getString(isHotTab ? R.string.box_hot_video : R.string.box_new_video));
                                }
                            } else {
                                boxHeaderItem.setTitle(title);
                            }
                        }

                        if (ListUtils.isNotEmpty(videos)) {
                            // Later pages leave gotHeader false, so each rebuild adds the header
                            // once, and an empty page adds neither header nor rows.
                            if (gotHeader) {
                                items.add(boxHeaderItem);
                            }

                            for (Object video : videos) {
                                // Banner trong danh sách luôn được đặt ở đầu (type 7)
                                if (video instanceof VideoBannerItem) {
                                    // Nếu đã nhét banner vào đầu trang 1 thì xoá đi để không bị lặp 2 lần
                                    if (ListUtils.isNotEmpty(items) && items.get(0) != null && items.get(0).getType() == 7) {
                                        items.remove(0);
                                    }
                                    // Map Object to ViewModel
                                    bannerItem = new VideoFeedItem();
                                    // The new banner also replaces the cached bannerItem, so the
                                    // next first-page rebuild re-adds this banner.
                                    bannerItem.setType(7);
                                    bannerItem.setData(video);
                                    items.add(0, bannerItem);
                                } else if (video != null) {
                                    // Map Object to ViewModel
                                    VideoFeedItem videoItem = new VideoFeedItem();
                                    // Every non-null object other than a banner becomes a type 6
                                    // row and counts toward itemCount; null entries are skipped
                                    // without counting.
                                    videoItem.setType(6);
                                    videoItem.setData(video);
                                    items.add(videoItem);
                                    itemCount++;

                                    // Chèn quảng cáo native (type 10) xen giữa các video
                                    if (AdsPolicy.areAdsEnabled() && NativeAdManager.getInstance().isNativeReady()
                                            && inlineAdCount <= 8
                                            && itemCount % 5 == 2) {
                                        // An ad row follows a video when ads are enabled, a native
                                        // ad is ready, inlineAdCount is at most 8 and itemCount
                                        // leaves remainder 2 when divided by 5. Example: a first
                                        // page of 20 videos gets ads after videos 2, 7, 12 and 17,
                                        // so 4 ad rows; the next page continues from itemCount 20,
                                        // with ads after videos 22, 27 and so on.
                                        VideoFeedItem viewModel = new VideoFeedItem();
                                        viewModel.setType(10);
                                        items.add(viewModel);
                                        inlineAdCount++;
                                    }
                                }
                            }
                            // The size counts every object in the response, banners included.
                            // Example: 20 objects set hasMore, and onLoadMore then asks for offset
                            // 20; 13 objects end paging.
                            hasMore = videos.size() >= 20;
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        // A successful but empty result shows the no-data view, while onError
                        // shows the no-connection view.
                        if (ListUtils.isEmpty(items)) {
                            if (loadingView != null) loadingView.showNoData();
                        } else {
                            if (loadingView != null) loadingView.hide();
                        }
                    }
                });
    }

    /**
     * Fetches the type 3 new-videos box and splices it after the banner, suggestion and channel
     * rows; in this class it is called only on the hot tab.
     */
    private void loadNewVideos() {
        if (isLoadingHot || repository == null) return;
        isLoadingHot = true;
        String tabType = isHotTab ? "2" : "";
        repository.loadVideoListByKey(categoryId, offset, 20, pageToken,
                tabType, new DataListener<ArrayList<Object>>() {
                    @Override
                    public void onComplete() {
                        // Hides the loading view once any rows exist, even if the feed itself has
                        // not arrived yet.
                        hotLoaded = true;
                        isLoadingHot = false;
                        isDataInitiated = true;
                        if (ListUtils.isNotEmpty(items)) {
                            if (loadingView != null) loadingView.hide();
                        }
                    }

                    @Override
                    public void onError(String s) {
                    }

                    @Override
                    public void onData(String s, ArrayList<Object> videos) {
                        if (items == null) {
                            items = new ArrayList<>();
                        }

                        // Tìm vị trí để chèn vào (sẽ chèn ngay sau Banner/Gợi ý/Kênh)
                        int insertPos = 0;
                        // Leading banner, suggestion and channel rows raise insertPos; an existing
                        // type 3 row is removed and the scan stops; any other type ends the scan
                        // once the index passes 4. Example: [7, 1, 2, 3, 5] gives insertPos 3,
                        // removes the old type 3 row, and the new box goes back at index 3.
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getType() == 7 || items.get(i).getType() == 1 || items.get(i).getType() == 2) {
                                insertPos++;
                            } else if (items.get(i).getType() == 3) {
                                items.remove(i);
                                break;
                            } else {
                                if (i > 4) break;
                            }
                        }
                        if (ListUtils.isNotEmpty(videos)) {
                            // Map Object -> ViewModel
                            newVideosItem = new VideoFeedItem();
                            newVideosItem.setCategoryId(categoryId);
                            newVideosItem.setType(3);
                            // The server title is used when present, otherwise the new-video
                            // string; with no activity attached the box stays untitled.
                            if (TextUtils.isEmpty(s)) {
                                if (activity != null) {
                                    newVideosItem.setTitle(activity.getString(R.string.box_new_video));
                                }
                            } else {
                                newVideosItem.setTitle(s);
                            }
                            newVideosItem.getList().addAll(videos);
                            newVideosItem.setViewAll(true);
                            items.add(insertPos, newVideosItem);
                        } else {
                            // An empty response clears the cached box, so the next first-page
                            // rebuild leaves it out.
                            newVideosItem = null;
                            bannerItem = null;
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Fetches up to 20 suggested videos from offset 0 and splices a type 1 box right after any
     * leading banner rows.
     */
    private void loadSuggestedVideos() {
        if (isLoadingSuggested || repository == null) return;
        isLoadingSuggested = true;
        repository.loadVideosPaged(categoryId, 0, 20, refreshing, new DataListener<ArrayList<Video>>() {
            @Override
            public void onComplete() {
                suggestedLoaded = true;
                isLoadingSuggested = false;
                isDataInitiated = true;
                if (ListUtils.isNotEmpty(items)) {
                    if (loadingView != null) loadingView.hide();
                }
            }

            @Override
            public void onError(String s) {
            }

            @Override
            public void onData(String s, ArrayList<Video> videos) {
                if (items == null) {
                    items = new ArrayList<>();
                }

                // Tìm vị trí để chèn vào (sẽ chèn ngay sau Banner)
                int insertPos = 0;
                // Only type 7 rows raise insertPos; an existing type 1 row is removed where it is
                // found, and other types are stepped over until the index passes 4. Example: [7,
                // 2, 1, 5] gives insertPos 1 and removes the old suggestions at index 2, so the
                // new box lands at index 1, ahead of the channels.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getType() == 7) {
                        insertPos++;
                    } else if (items.get(i).getType() == 1) {
                        items.remove(i);
                        break;
                    } else {
                        if (i > 4) break;
                    }
                }
                if (ListUtils.isNotEmpty(videos)) {
                    // Map Object -> ViewModel
                    suggestItem = new VideoFeedItem();
                    suggestItem.setCategoryId(categoryId);
                    suggestItem.setType(1);
                    if (TextUtils.isEmpty(s)) {
                        if (activity != null) {
                            suggestItem.setTitle(activity.getString(R.string.suggest_for_you));
                        }
                    } else {
                        suggestItem.setTitle(s);
                    }
                    // The list is shuffled in place, so each successful load shows the suggestions
                    // in a new order.
                    Collections.shuffle(videos);
                    suggestItem.getList().addAll(videos);
                    suggestItem.setViewAll(true);
                    items.add(insertPos, suggestItem);
                } else {
                    // An empty response clears the cache; a type 1 row that the scan found has
                    // already been removed.
                    suggestItem = null;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Fetches up to 20 channels into a type 2 box placed after banner and suggestion rows, and on
     * non-hot tabs may move the box header under it.
     */
    private void loadTrendingChannels() {
        if (isLoadingChannels || repository == null) return;
        isLoadingChannels = true;
        repository.loadFollowedChannels(isHotTab, categoryId, 0, 20, new DataListener<ArrayList<Channel>>() {
            @Override
            public void onComplete() {
                channelsLoaded = true;
                isLoadingChannels = false;
                isDataInitiated = true;
                if (ListUtils.isNotEmpty(items)) {
                    if (loadingView != null) loadingView.hide();
                }
            }

            @Override
            public void onData(String title, ArrayList<Channel> channels) {
                if (items == null) {
                    items = new ArrayList<>();
                }
                // Tìm vị trí để chèn vào (sẽ chèn ngay sau Banner/Gợi ý)
                int insertPos = 0;
                // Example: on the hot tab, [7, 1, 3, 2, 5] gives insertPos 2 and removes the old
                // channel row at index 3, so channels go back at index 2, ahead of new videos.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getType() == 7 || items.get(i).getType() == 1) {
                        insertPos++;
                    } else if (items.get(i).getType() == 2) {
                        items.remove(i);
                        break;
                    } else {
                        if (i > 4) break;
                    }
                }
                boolean removeHeader = false;
                // The header is moved only on non-hot tabs, after a feed request has completed and
                // while more than one row exists; this includes a feed built before any channel
                // box existed, when loadFeed added no header row.
                if (!isHotTab && items != null && items.size() > 1 && initialLoadDone && boxHeaderItem != null) {
                    removeHeader = true;
                }
                if (ListUtils.isNotEmpty(channels)) {
                    // Map Object -> ViewModel
                    trendingChannelItem = new VideoFeedItem();
                    trendingChannelItem.setCategoryId(categoryId);
                    trendingChannelItem.setType(2);
                    if (TextUtils.isEmpty(title)) {
                        if (activity != null) {
                            trendingChannelItem.setTitle(activity.getString(R.string.trending_channel));
                        }
                    } else {
                        trendingChannelItem.setTitle(title);
                    }
                    trendingChannelItem.getList().addAll(channels);
                    items.add(insertPos, trendingChannelItem);
                    if (removeHeader) {
                        // Đặt lại tiêu đề box ngay sau Banner/Kênh
                        insertPos = 0;
                        // The second scan counts leading banner and channel rows, drops the old
                        // header if it finds one, and inserts the header there. Example: a non-hot
                        // list [2, 6, 6] gives insertPos 1, finds no header, and ends as [2, 5, 6,
                        // 6].
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getType() == 7 || items.get(i).getType() == 2) {
                                insertPos++;
                            } else if (items.get(i).getType() == 5) {
                                items.remove(i);
                                break;
                            } else {
                                if (i > 4) break;
                            }
                        }
                        items.add(insertPos, boxHeaderItem);
                    }
                } else {
                    // An empty channel response clears the cache, so first-page rebuilds stop
                    // re-adding the box.
                    trendingChannelItem = null;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String s) {
            }
        });
    }

    @Override
    public void onFeedItemClick(Object entity, int position) {
        // Accepts either a feed row wrapping a Video or a bare Video; boxes, headers and ad rows
        // are ignored.
        if (entity instanceof VideoFeedItem) {
            VideoFeedItem viewModel = (VideoFeedItem) entity;
            if (viewModel.getData() instanceof Video) {
                openVideo((Video) viewModel.getData());
            }
        } else if (entity instanceof Video) {
            openVideo((Video) entity);
        }
    }

    @Override
    public void onHeaderClick(VideoFeedItem type, int position) {
        VideoCategory videoCategory = null;
        // Header rows of type 5, 1 and 3 open the category screen with the row's category id,
        // title and the number 2, 1 or 3 respectively; any other row type opens nothing.
        switch (type.getType()) {
            case 5:
                videoCategory = new VideoCategory(type.getCategoryId(), 2, type.getTitle());
                break;
            case 1:
                videoCategory = new VideoCategory(type.getCategoryId(), 1, type.getTitle());
                break;
            case 3:
                videoCategory = new VideoCategory(type.getCategoryId(), 3, type.getTitle());
                break;
        }
        if (videoCategory != null) {
            ActivityNavigator.openVideoCategory(activity, videoCategory);
        }
    }

    /**
     * Saves or unsaves the tapped video, given as a feed row or as a bare Video.
     */
    @Override
    public void onSaveClick(Object entity, int position) {
        Object content = entity instanceof VideoFeedItem ? ((VideoFeedItem) entity).getData() : entity;
        if (content instanceof Video && activity != null && app != null) {
            app.getAppComponent().settings().followVideo(activity, (Video) content);
        }
    }

    @Override
    public void onVideoOptions(Object entity, int position) {
        // The dialog gets this fragment as its ObjectActionListener2, whose handler here is
        // onObjectAction.
        if (entity instanceof VideoFeedItem) {
            VideoFeedItem viewModel = (VideoFeedItem) entity;
            if (viewModel.getData() instanceof Video) {
                Video video = (Video) viewModel.getData();
                MoreOptionsDialogs.showVideoOptions(activity, video, this);
            }
        } else if (entity instanceof Video) {
            Video video = (Video) entity;
            MoreOptionsDialogs.showVideoOptions(activity, video, this);
        }
    }

    @Override
    public void onChannelOptions(Object entity, int position) {
        // Only Channel entities open the options dialog, again with this fragment as the listener.
        if (entity instanceof Channel) {
            MoreOptionsDialogs.showMoreOptions(activity, entity, this);
        }
    }

    @Override
    public void onChannelSubscribe(Object entity, int position) {
        // Opens the channel screen through settings().openChannel; no subscription state is
        // changed in this class.
        if (entity instanceof Channel) {
            app.getAppComponent().settings().openChannel(activity, (Channel) entity);
        }
    }

    @Override
    public void onVideoChannelClick(Object entity, int position) {
        // Opens the channel of the tapped video; a video without a channel is ignored.
        if (entity instanceof VideoFeedItem) {
            VideoFeedItem viewModel = (VideoFeedItem) entity;
            if (viewModel.getData() instanceof Video) {
                Channel channel = ((Video) viewModel.getData()).getChannel();
                if (channel != null) {
                    app.getAppComponent().settings().openChannel(activity, channel);
                }
            }
        } else if (entity instanceof Video) {
            Channel channel = ((Video) entity).getChannel();
            if (channel != null) {
                app.getAppComponent().settings().openChannel(activity, channel);
            }
        }
    }

    @Override
    public void onTabReselected(int currentPosition) {
        Logger.d(TAG, "onTabReselected currentPosition: " + currentPosition + ", position: " + tabPosition + ", isVisibleToUser: " + isVisibleToUser);
        // Scrolls only when the reselected index is this tab's own position.
        if (currentPosition == tabPosition) {
            scrollToTop();
        }
    }

    private void scrollToTop() {
        if (layoutManager != null && recyclerView != null) {
            // Exceptions from stopping or smooth-scrolling are caught and printed, so a failed
            // scroll does not end the tab.
            try {
                recyclerView.stopScroll();
                layoutManager.smoothScrollToPosition(recyclerView, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the arguments that initViews reads back; passing "hot" as type turns on the hot-tab
     * behaviour, and CURRENT_POSITION is stored alongside.
     */
    public static Bundle createArguments(int position, int currentPosition, String categoryId, String type) {
        Bundler builder = new Bundler();
        builder.putInt("position", position);
        builder.putInt("CURRENT_POSITION", currentPosition);
        builder.putString("categoryId", categoryId);
        builder.putString("TYPE", type);
        return builder.get();
    }

    @Override
    public void onLoadMore() {
        // Advances offset only after a full page and while no feed load runs. Example: after a
        // first page of 20, offset goes from 0 to 20 and loadFeed(false) appends rows without the
        // first-page rebuild.
        if (hasMore && !isLoading) {
            offset += 20;
            Logger.d(TAG, "onLoadMore loadData ...");
            loadFeed(false);
        }
    }

    @Override
    public TabLayout getTabLayout() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pager_content_v2;
    }

    @Override
    public void onObjectAction(Object entity, int action1) {
        // Handles the action chosen in the options dialogs; nothing happens when the activity is
        // gone or finishing or the entity is null.
        if (activity == null || activity.isFinishing() || entity == null) return;
        // Every action except 654 needs a signed-in account: an anonymous user sees the login
        // dialog instead and the action is dropped.
        if (action1 != 654) {
            if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
                activity.showLoginDialog(null);
                return;
            }
        }
        switch (action1) {
            case 655:
                if (entity instanceof Video) {
                    // Converts the video to a feed model and logs a LIKE action with its content
                    // URL and row id; the favourite toast appears only when the call returns data.
                    FeedModelOnMedia feed = FeedModelOnMedia.convertVideoToFeedModelOnMedia((Video) entity);
                    WSOnMedia rest = new WSOnMedia(app);
                    rest.logActionApp(feed.getFeedContent().getUrl(), "", feed.getFeedContent(), FeedModelOnMedia.ActionLogApp.LIKE,
                            "", feed.getBase64RowId(), "", FeedModelOnMedia.ActionFrom.mochavideo, new DataListener<String>() {
                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onData(String s, String s1) {
                                    if (activity != null) {
                                        activity.showToastRes(R.string.add_favorite_success);
                                    }
                                }

                                @Override
                                public void onError(String s) {
                                }
                            });
                }
                break;
            case 656:
                if (entity instanceof Video) {
                    // The toast follows the VideoStore.addLaterIfMissing call unconditionally,
                    // whether or not the video was already stored.
                    VideoStore.getInstance(
                            (ApplicationController) activity.getApplication()).addLaterIfMissing((Video) entity);
                    activity.showToastRes(R.string.add_later_success);
                }
                break;
            case 670:
                if (entity instanceof Video) {
                    // The library toast also follows unconditionally after saveIfMissing.
                    VideoStore.getInstance((ApplicationController) activity.getApplication()).saveIfMissing((Video) entity);
                    activity.showToastRes(R.string.videoSavedToLibrary);
                }
                break;
            case 192:
                // Sharing accepts any entity type, while the cases above act only on a Video.
                ShareHelper.showShareDialog(activity, entity);
                break;
        }
    }
}
