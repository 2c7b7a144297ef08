/*
 * Shows a paged, pull-to-refresh list of videos for one category, which can be topped by a header
 * row of followed channels. The category arrives under the "DATA" argument that newInstance sets,
 * and initViews hands the shared items list to the adapter. Loads start 300 ms after activity
 * creation, and again on becoming visible, on retry, on pull-to-refresh, on reconnect and on
 * scrolling to the end. loadData and loadChannels each block re-entry with a busy flag and reuse
 * one lazily built callback. Both callbacks edit items and channelHeader in place: the feed
 * callback rebuilds the list when offset is 0, and the channel callback re-inserts its header into
 * whatever list exists. Taps from rows and from option dialogs come back through the listener
 * methods to open, share, save or like videos and to open channels.
 */
package com.jalrolix.mocha.module.video.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import app.database.dao.VideoStore;
import app.listener.ObjectActionListener2;
import app.listener.ThrottledClickListener;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import c.g.b.menu.MoreOptionsDialogs;
import api.request.DataListener;
import app.video.service.VideoService2;
import app.tabvideo.bridge.ShareHelper;
import app.tabvideo.listener.TabVideoEventDispatcher;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.videohome.adapter.VideoPagerAdapter;
import com.jalrolix.mocha.module.videohome.listener.VideoItemActionListener;
import com.jalrolix.mocha.module.videohome.model.VideoCategory;
import com.jalrolix.mocha.module.videohome.model.VideoFeedItem;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.module.keeng.widget.LoadingView;
import app.tabvideo.listener.TabVideoListener;
import com.jalrolix.mocha.ui.tabvideo.listener.InternetChangeListener;
import com.jalrolix.mocha.v5.home.fragment.BaseHomeFragment;

import java.util.ArrayList;

import org.json.JSONException;

public class CategoryDetailFragment extends BaseHomeFragment implements
        TabVideoListener, SwipeRefreshLayout.OnRefreshListener, VideoItemActionListener,
        BaseRecyclerAdapter.ListEventListener, ObjectActionListener2, InternetChangeListener {
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loading_view)
    LoadingView loadingView;

    /**
     * Stays null until onActivityCreated, and both loadData and loadChannels return early while it
     * is null, so any visibility change before that does nothing.
     */
    private VideoService2 presenter;
    /**
     * Read from the arguments in initViews, then used without a null check by loadData,
     * loadChannels and the feed callback, so the fragment must be built with "DATA" set, as
     * newInstance does.
     */
    private VideoCategory category;
    private TabVideoEventDispatcher internetListener;

    // States
    private int offset;
    /**
     * Sent only for category types 2 and 3, and reset to empty on every refresh.
     */
    private String cursor;
    /**
     * Set by pull-to-refresh, passed only to the type 1 request, and cleared in the feed
     * callback's onComplete.
     */
    private boolean forceReload = false;
    /**
     * Cleared when each load starts and set again only after a full page of 20, so onLoadMore
     * cannot page ahead while a request is running or after a short page.
     */
    private boolean hasMore;
    /**
     * Set in loadData and cleared only in the feed callback's onComplete; while it is set,
     * loadData, onLoadMore and pull-to-refresh do nothing.
     */
    private boolean isLoading;
    /**
     * Keeps a second channel request from starting until the first one's onComplete runs.
     */
    private boolean isLoadingChannels;

    /**
     * The same list instance is given to the adapter in initViews, so the callbacks change it in
     * place and then call notifyDataSetChanged instead of passing a new list.
     */
    private ArrayList<VideoFeedItem> items;
    /**
     * Kept across loads so that a first-page rebuild, which clears items, can put the channel row
     * back at the top.
     */
    private VideoFeedItem channelHeader;
    private VideoPagerAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Built once by createFeedCallback and reused for every page request.
     */
    private DataListener feedCallback = null;
    private DataListener<ArrayList<Channel>> channelCallback = null;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_pager_content_v2;
    }

    @Override
    public TabLayout getTabLayout() {
        return null;
    }

    @Override
    public int getTabColor() {
        return ContextCompat.getColor(activity, R.color.home_tab_video);
    }

    /**
     * Passes true only when the list is empty, so the progress view shows and paging resets;
     * otherwise offset and cursor are kept as they are.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadData(ListUtils.isEmpty(items));
            loadChannels();
        }
    }

    @Override
    public void initViews() {
        // 1. Get Category
        Bundle args = getArguments();
        if (args != null) {
            category = (VideoCategory) args.getSerializable("DATA");
        }

        // 2. Setup Loading & Refresh
        loadingView.setBtnRetryListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                loadData(true);
                loadChannels();
            }
        });
        swipeRefreshLayout.setColorSchemeColors(getTabColor());
        swipeRefreshLayout.setOnRefreshListener(this);

        // 3. Setup RecyclerView
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        adapter = new VideoPagerAdapter(activity);
        adapter.setItems(items);
        adapter.setListener(this);

        layoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        BaseRecyclerAdapter.setupRecyclerView(activity, recyclerView, layoutManager, adapter, true, 2);
        BaseRecyclerAdapter.setLoadMoreListener(recyclerView, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Handler() binds to the calling thread's looper, so the delayed load runs on the main
        // thread after the views exist.
        super.onActivityCreated(savedInstanceState);
        internetListener = app.getTabVideoEventDispatcher();
        if (internetListener != null) {
            // Matched by removeListener in onDestroyView, so reconnect events stop once the view
            // is gone.
            internetListener.addListener(this);
        }

        presenter = app.getAppComponent().client();
        new Handler().postDelayed(() -> {
            loadData(ListUtils.isEmpty(items));
            loadChannels();
        }, 300L);
    }

    @Override
    public void onDestroyView() {
        if (internetListener != null) {
            internetListener.removeListener(this);
        }
        super.onDestroyView();
    }

    /**
     * When a load is running, only the spinner is stopped. Otherwise offset goes to 0 before
     * loadData, so even with a full list (isRefresh false, no progress view) the feed callback
     * sees offset 0 and rebuilds the list.
     */
    @Override
    public void onRefresh() {
        if (isLoading) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            forceReload = true;
            offset = 0;
            cursor = "";
            loadData(ListUtils.isEmpty(items));
            loadChannels();
        }
    }

    @Override
    public void onInternetChanged() {
        Logger.d(TAG, "onInternetChanged");
        // Reloads only when the device is connected and this page is visible, so pages in the
        // background stay as they are.
        if(NetworkUtils.isConnected(activity) && isVisibleToUser){
            loadData(ListUtils.isEmpty(items));
            loadChannels();
        }
    }

    /**
     * Receives the choices made in the option dialogs opened with this as listener. Codes not
     * handled below are ignored.
     */
    @Override
    public void onObjectAction(Object item, int action) {
        if (activity == null || activity.isFinishing() || item == null) {
            return;
        }

        switch (action) {
            case 192: // share
                ShareHelper.showShareDialog(activity, item);
                break;
            case 670: // save to library
                if (item instanceof Video) {
                    Video video = (Video) item;
                    VideoStore.getInstance((ApplicationController) activity.getApplication())
                            .saveIfMissing(video);
                    activity.showToastRes(R.string.videoSavedToLibrary);
                }
                break;

            case 655: // like
                if (item instanceof Video) {
                    Video video = (Video) item;
                    // The like is logged through the feed-model form of the video. A toast appears
                    // only on success, and errors are silently dropped.
                    FeedModelOnMedia feedModelOnMedia = FeedModelOnMedia.convertVideoToFeedModelOnMedia(video);
                    new WSOnMedia(app).logActionApp(
                            feedModelOnMedia.getFeedContent().getUrl(), "",
                            feedModelOnMedia.getFeedContent(),
                            FeedModelOnMedia.ActionLogApp.LIKE, "",
                            feedModelOnMedia.getBase64RowId(), "",
                            FeedModelOnMedia.ActionFrom.mochavideo,
                            new DataListener<String>() {
                                @Override
                                public void onData(String id, String message) throws JSONException {
                                    if (activity != null) {
                                        activity.showToastRes(R.string.add_favorite_success);
                                    }
                                }

                                @Override
                                public void onError(String s) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }
                break;

            case 656: // watch later
                if (item instanceof Video) {
                    Video video = (Video) item;
                    VideoStore.getInstance((ApplicationController) activity.getApplication())
                            .addLaterIfMissing(video);
                    activity.showToastRes(R.string.add_later_success);
                }
                break;
        }
    }

    /**
     * Loads one page of 20 from the current offset. isRefresh shows the progress view and resets
     * paging first.
     */
    private void loadData(boolean isRefresh) {
        if (isLoading || presenter == null) {
            return;
        }
        isLoading = true;
        // Cleared here so that a scroll-to-end during the request cannot trigger a second page.
        hasMore = false;

        if (isRefresh) {
            if (loadingView != null) {
                loadingView.showProgress();
            }
            offset = 0;
            cursor = "";
        }

        createFeedCallback();
        // Type 1 pages by offset and honours forceReload. Types 2 and 3 load by key with the
        // cursor and pass "1" or "2" as the last string argument.
        int type = category.getType();
        switch (type) {
            case 1:
                presenter.loadVideosPaged(category.getId(), offset, 20, forceReload, feedCallback);
                break;
            case 2:
                presenter.loadVideoListByKey(category.getId(), offset, 20, cursor, "1", feedCallback);
                break;
            case 3:
                presenter.loadVideoListByKey(category.getId(), offset, 20, cursor, "2", feedCallback);
                break;
        }
    }

    /**
     * Used by onSaveClick and hands the video to the settings component's followVideo; missing
     * video, activity or app means nothing happens.
     */
    private void saveVideo(Video video) {
        if (video != null && activity != null && app != null) {
            app.getAppComponent().settings().followVideo(activity, video);
        }
    }

    private void createFeedCallback() {
        if (feedCallback == null) {
            feedCallback = new DataListener<ArrayList<Object>>() {

                @Override
                public void onData(String message, ArrayList<Object> response) throws JSONException {
                    if (recyclerView != null) {
                        // Stops any fling so the list is not scrolling while its contents are
                        // swapped.
                        recyclerView.stopScroll();
                    }
                    // Update list
                    if (items == null) {
                        items = new ArrayList<>();
                    }

                    boolean hasHeader = false;
                    // Offset 0 means a first page or a refresh, so the list is rebuilt from empty
                    // with only the channel row kept. Example: channel row present and 20 videos
                    // returned gives [channel row, category title (type 5), 20 video rows (type
                    // 6)], and hasMore becomes true.
                    if (offset == 0) {
                        items.clear();
                        if (channelHeader != null) {
                            hasHeader = true;
                            items.add(0, channelHeader);
                        }
                    }

                    // An empty or null page adds nothing and leaves hasMore false from loadData,
                    // which ends paging.
                    if (ListUtils.isNotEmpty(response)) {
                        if (hasHeader) {
                            // Title row of the category below the channel header
                            VideoFeedItem header = new VideoFeedItem();
                            header.setType(5);
                            header.setTitle(category.getName());
                            items.add(header);
                        }

                        for (Object data : response) {
                            if (data != null) {
                                VideoFeedItem item = new VideoFeedItem();
                                item.setType(6);
                                item.setData(data);
                                items.add(item);
                            }
                        }

                        // Only a full page counts as possibly having more: 20 rows gives true, 13
                        // gives false.
                        hasMore = response.size() < 20 ? false : true;
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // Update UI state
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
                    // Update UI state
                    if (offset == 0) {
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        items.clear();
                        if(channelHeader != null) {
                            items.add(0, channelHeader);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The no-connection view appears only when nothing at all is left to show.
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
                    // Runs after success or error and is the only place that clears isLoading, so
                    // it also re-enables refresh and paging.
                    forceReload = false;
                    isLoading = false;
                    isDataInitiated = true;
                    stopRefreshing();
                }
            };
        }
    }

    /**
     * Skipped for categories that do not show channels. Otherwise asks for up to 20 followed
     * channels for this category id, starting at 0.
     */
    private void loadChannels() {
        if (presenter == null || !category.isShowChannel() || isLoadingChannels) {
            return;
        }

        isLoadingChannels = true;
        createChannelCallback();
        presenter.loadFollowedChannels(false, category.getId(), 0, 20, channelCallback);
    }

    private void createChannelCallback() {
        if (channelCallback == null) {
            channelCallback = new DataListener<ArrayList<Channel>>() {
                @Override
                public void onData(String type, ArrayList<Channel> channels) throws JSONException {
                    if(items == null) {
                        items = new ArrayList<>();
                    }
                    // Place the channel header after leading type 1 items and drop the previous header (type 2)
                    int topPosition = 0;
                    for(int j = 0; j < items.size(); j++){
                        if(items.get(j).getType() == 1){
                            topPosition  = j+1;
                        } else if (items.get(j).getType() == 2) {
                            items.remove(j);
                            break;
                        }else if (j >= 2) {
                            break;
                        }
                    }

                    // With no channels, channelHeader is cleared so later first-page rebuilds
                    // leave it out; the old row has already been removed if the scan found it.
                    if (ListUtils.isNotEmpty(channels)) {
                        channelHeader = new VideoFeedItem();
                        channelHeader.setType(2);
                        // The first callback argument becomes the row title, with a string
                        // resource used when it is empty.
                        if (TextUtils.isEmpty(type)) {
                            if (activity != null) {
                                channelHeader.setTitle(activity.getString(R.string.trending_channel));
                            }
                        } else {
                            channelHeader.setTitle(type);
                        }
                        channelHeader.getList().addAll(channels);
                        items.add(topPosition, channelHeader);
                    } else {
                        channelHeader = null;
                    }
                    if (adapter != null) adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String s) {
                }

                @Override
                public void onComplete() {
                    // Hides the loading view only when rows exist, so an empty list keeps the
                    // state the feed callback set.
                    isLoadingChannels = false;
                    isDataInitiated = true;
                    if (ListUtils.isNotEmpty(items)) {
                        if (loadingView != null) loadingView.hide();
                    }
                }
            };
        }
    }

    public void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            // Also drops the cached drawing and any running animation on the layout after the
            // spinner stops.
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * Opens the tapped video, given as a feed row or as a bare Video.
     */
    @Override
    public void onFeedItemClick(Object item, int position) {
        Object content = item instanceof VideoFeedItem ? ((VideoFeedItem) item).getData() : item;
        // Anything that is not a Video, including headers and channel rows, is ignored.
        if (content instanceof Video && activity != null && app != null) {
            app.getAppComponent().settings().openVideo(activity, (Video) content);
        }
    }

    /**
     * Accepts a feed row or a bare Video; the dialog reports the chosen action back through
     * onObjectAction.
     */
    @Override
    public void onVideoOptions(Object item, int position) {
        if (item instanceof VideoFeedItem) {
            VideoFeedItem videoItem = (VideoFeedItem) item;
            Object content = videoItem.getData();
            if (content instanceof Video) {
                Video video = (Video) content;
                MoreOptionsDialogs.showVideoOptions(activity, video, this);
            }
        } else if (item instanceof Video) {
            Video video = (Video) item;
            MoreOptionsDialogs.showVideoOptions(activity, video, this);
        }
    }

    /**
     * Opens the channel's page for a Channel item; other items are ignored.
     */
    @Override
    public void onChannelSubscribe(Object item, int position) {
        if(item instanceof Channel) {
            Channel channel = (Channel) item;
            app.getAppComponent().settings().openChannel(activity, channel);
        }
    }

    /**
     * Accepts a feed row or a bare Video and passes the video to saveVideo.
     */
    @Override
    public void onSaveClick(Object item, int position) {
        if (item instanceof VideoFeedItem) {
            VideoFeedItem videoItem = (VideoFeedItem) item;
            Object content = videoItem.getData();
            if (content instanceof Video) {
                Video video = (Video) content;
                saveVideo(video);
            }
        } else if (item instanceof Video) {
            Video video = (Video) item;
            saveVideo(video);
        }
    }

    /**
     * Only Channel items get the favourite options dialog, whose choice comes back through
     * onObjectAction.
     */
    @Override
    public void onChannelOptions(Object item, int position) {
        if (item instanceof Channel) {
            MoreOptionsDialogs.showFavoriteOptions(activity, item, this);
        }
    }

    /**
     * Opens the channel of the tapped video, from a feed row or a bare Video, when that video has
     * one.
     */
    @Override
    public void onVideoChannelClick(Object item, int position) {
        if (item instanceof VideoFeedItem) {
            VideoFeedItem videoItem = (VideoFeedItem) item;
            Object content = videoItem.getData();
            if (content instanceof Video) {
                Video video = (Video) content;
                Channel channel = video.getChannel();
                if (channel != null) {
                    app.getAppComponent().settings().openChannel(activity, channel);
                }
            }
        } else if (item instanceof Video) {
            Video video = (Video) item;
            Channel channel = video.getChannel();
            if (channel != null) {
                app.getAppComponent().settings().openChannel(activity, channel);
            }
        }
    }

    /**
     * Header taps have no action here.
     */
    @Override
    public void onHeaderClick(VideoFeedItem videoFeedItem, int position) {

    }

    /**
     * Moves the offset ahead one page before loading: offset 0 becomes 20, and that page is
     * appended because the feed callback rebuilds only at offset 0.
     */
    @Override
    public void onLoadMore() {
        if (hasMore && !isLoading) {
            offset += 20;
            Logger.d(TAG, "onLoadMore loadData ...");
            loadData(false);
        }
    }

    /**
     * Stores the category under "DATA", the key that initViews reads back.
     */
    public static CategoryDetailFragment newInstance(@NonNull VideoCategory category) {
        Bundle args = new Bundle();
        args.putSerializable("DATA", category);
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
