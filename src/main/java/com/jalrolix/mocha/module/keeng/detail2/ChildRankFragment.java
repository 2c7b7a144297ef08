/*
 * Shows one ranking chart as a list. onActivityCreated reads the rank model and chart type from
 * the arguments, and onResume starts a load when the list is empty. refreshData sets the shared
 * loading flag and calls fetchPage; both the success and the error path end in onDataLoaded.
 * onDataLoaded clears the flag, appends the entries or shows an empty or error state, and notifies
 * the RankListener. Taps on items are passed to the host TabKeengActivity.
 */
package com.jalrolix.mocha.module.keeng.detail2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.tabvideo.listener.TabVideoEventDispatcher;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.keeng.TabKeengActivity;
import com.jalrolix.mocha.module.keeng.adapter.ChartListAdapter;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.base.BaseKeengListFragment;
import com.jalrolix.mocha.module.keeng.base.Callback;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.module.keeng.model.RankModel;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;

import java.util.List;

public class ChildRankFragment extends BaseKeengListFragment<AllModel> implements Callback {

    /**
     * Fired after each response that reaches the empty or the content branch of onDataLoaded; a
     * failed load returns before it.
     */
    interface RankListener {
        void onLoaded();
    }

    /**
     * Set only by newInstance and not kept in the arguments, so a fragment created another way has
     * no listener and onDataLoaded skips the notification.
     */
    private RankListener listener;

    private ChartListAdapter listAdapter;
    private RankModel rankModel;
    private int rankType = 1;

    private TabKeengActivity tabKeengActivity;
    private TabVideoEventDispatcher networkMonitor;

    /**
     * Requests the current page; without a host activity or a rank model it returns before sending
     * anything.
     */
    private void fetchPage() {
        if (tabKeengActivity == null) {
            return;
        }

        if (rankModel == null) {
            return;
        }

        int requestType = rankModel.getType();
        // For chart type 3, model types 50, 51 and 52 become 53, 54 and 55, so rankType 3 with
        // type 51 requests 54; every other combination sends the model type unchanged.
        if (rankType == 3 && rankModel.getType() == 50)
            requestType = 53;
        else if (rankType == 3 && rankModel.getType() == 51)
            requestType = 54;
        else if (rankType == 3 && rankModel.getType() == 52)
            requestType = 55;

        KeengApi keengApi = new KeengApi();
        // The page size here is fixed at 100 rather than the inherited pageSize; a success hands
        // the response data to onDataLoaded.
        keengApi.getRankDetail(rankType, requestType, pageIndex, 100, response -> onDataLoaded(response.getData()), error -> {
            // Errors are logged and counted in skipCount; once the count is no longer below 1, the
            // failure is reported as a null list, which shows the error state.
            KeengLogger.error(TAG, error);
            skipCount++;
            if(skipCount < 1) {
                fetchPage();
            } else {
                onDataLoaded(null);
            }
        });
    }

    public static ChildRankFragment newInstance(Bundle arguments, RankListener listener) {
        ChildRankFragment fragment = new ChildRankFragment();
        fragment.listener = listener;
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Single entry point for loads: the loading flag drops calls while a request is pending, and
     * forceCache only decides whether the loading view is shown first.
     */
    private void refreshData(boolean forceCache) {
        if (loading) return;
        if(forceCache) {
            showLoadingView();
        }
        loading = true;
        fetchPage();
    }

    @Override
    public void execute() {

    }

    @Override
    public void onEmptyAction() {
        // Retrying from the empty view does nothing while offline, and it restarts only when
        // nothing has been loaded yet.
        if (!NetworkUtils.isConnected(tabKeengActivity)) {
            return;
        }

        if(recyclerView != null && getItems().size() == 0) {
            onRefresh();
        }
    }

    @Override
    public void onMoreClick(View view, int position) {
        if (tabKeengActivity == null) {
            return;
        }
        if(listAdapter == null) {
            return;
        }

        AllModel item = listAdapter.getItem(position);
        tabKeengActivity.showCategories(item);
    }

    @Override
    public void onPlayClick(View view, int position) {
        if (tabKeengActivity == null) return;
        if(listAdapter == null) {
            return;
        }

        AllModel item = listAdapter.getItem(position);
        if (item == null) return;

        // The item is tagged with source 3 before being handed on. Type 1 plays the whole loaded
        // list from the tapped position, types 2 and 101 open the item's tab, type 3 plays it as a
        // video, and any other type does nothing.
        item.setSource(3);

        switch (item.type) {
            case 1:
                PlayingList playingList = new PlayingList(getItems(), 0, 3);
                playingList.setName(item.getName());
                tabKeengActivity.playList(playingList, position);
                break;
            case 2:
            case 101:
                tabKeengActivity.openAllModelTab(item);
                break;
            case 3:
                tabKeengActivity.playVideo(item);
                break;
        }
    }

    /**
     * A null list means the request failed. An empty list while nothing is loaded means an empty
     * chart; otherwise the page is appended. The loading flag and skipCount are reset first, so
     * they are already cleared if a later step throws, because the exception is only logged.
     */
    protected void onDataLoaded(List<AllModel> entries) {
        loading = false;
        skipCount = 0;
        try {
            checkHasMore(entries);
            if(entries == null) {
                if(firstLoad) {
                    firstLoad = false;
                }
                endLoadingMore();
                listAdapter.clearLoading();
                showErrorState(view -> refreshData(true));
                return;
            }
            if(getItems().isEmpty() && entries.isEmpty()) {
                initFirstPage();
                endLoadingMore();
                showEmptyState();
            } else {
                initFirstPage();
                endLoadingMore();
                showContent();
                // Only chart type 1 retags the new entries with source 3.
                if(rankType == 1) {
                    MediaListUtils.setSource(entries, 3);
                }
                appendItems(entries);
                listAdapter.clearLoading();
                listAdapter.notifyDataSetChanged();
                pageIndex++;
            }
            if(listener != null) {
                listener.onLoaded();
            }
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when "type" is missing, which replaces the default of 1.
            rankModel = (RankModel) args.getSerializable("DATA");
            rankType = args.getInt("type");
        }

        listAdapter = new ChartListAdapter(tabKeengActivity, getItems(), TAG);
        listAdapter.setShowRank(true);
        listAdapter.setLoadMoreEnabled(false);
        // Load-more and swipe refresh are both off, so the list holds what one request returns
        // unless a reload is triggered.
        swipeRefreshLayout2.setEnabled(false);
        setAdapter(listAdapter);

        // Registers with the app-wide dispatcher; onDestroyView removes the same listener.
        networkMonitor = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if(networkMonitor != null) {
            networkMonitor.addListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        tabKeengActivity = (TabKeengActivity) activity;
    }

    @Override
    public void onDestroyView() {
        if(networkMonitor != null) {
            networkMonitor.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Resets paging so the next response is handled as a first page from page 1; if a load is
        // already running, refreshData ignores the call.
        firstLoad = true;
        hasMore = true;
        pageIndex = 1;
        refreshData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getItems().size() == 0) {
            refreshData(true);
        }
    }

    @Override
    public String createTag() {
        return "ChildRankFragment";
    }

}
