/*
 * Shows a paged list of hot playlists. About 300 ms after onActivityCreated, it builds a
 * PlayListAdapter over the base list's items, attaches load-more and loads page 1 with a
 * placeholder. Load-more calls execute for the next page, and onRefresh resets paging to page 1.
 * Each response goes through onDataLoaded, which clears the retry and loading state. It then shows
 * an error or empty state, or appends only type-20 playlists and advances pageIndex. The paging
 * state (loading, firstLoad, hasMore, pageIndex, skipCount) lives in the base class and is shared
 * by these methods.
 */
package com.jalrolix.mocha.module.keeng.hot;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.listener.ThrottledClickListener;
import app.tabvideo.listener.TabVideoEventDispatcher;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.base.BaseKeengListFragment;
import com.jalrolix.mocha.module.keeng.base.Callback;
import com.jalrolix.mocha.module.keeng.home.adapter.PlayListAdapter;
import com.jalrolix.mocha.module.keeng.model.PlayListModel;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.util.ArrayList;

public class PlaylistHotFragment extends BaseKeengListFragment<PlayListModel> implements Callback {

    private TextView titleView;

    private View backButton;
    private PlayListAdapter playlistAdapter;

    private TabVideoEventDispatcher cacheManager;

    public static PlaylistHotFragment newInstance() {
        return new PlaylistHotFragment();
    }

    @Override
    public void onEmptyAction() {
        // Refreshes only when connected, when the list view exists and when no items are shown.
        if (NetworkUtils.isConnected(activity)
                && recyclerView != null
                && getItems().size() == 0) {
            onRefresh();
        }
    }

    @Override
    public void onMoreClick(View anchorView, int position) {
        if (activity == null) return;
        // The adapter is created 300 ms after onActivityCreated, so clicks before then return
        // here.
        if (playlistAdapter == null) return;
        PlayListModel model = playlistAdapter.getItem(position);
        activity.showPlaylistSheet(model);
    }

    @Override
    public void onPlayClick(View anchorView, int position) {
        if (activity == null) return;
        if (playlistAdapter == null) return;
        PlayListModel model = playlistAdapter.getItem(position);
        if (model == null) return;
        activity.openPlaylistTab(model);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                goBack();
            }
        });
        // Until this runs, playlistAdapter is null, and the click handlers and onDetach check for
        // that.
        new Handler().postDelayed(() -> {
            // Initialize RecyclerView with Adapter
            this.clearItems();
            playlistAdapter = new PlayListAdapter(activity, this.getItems(), TAG);
            playlistAdapter.setSelectionMode(false);
            this.setAdapter(playlistAdapter);
            recyclerView.setPadding(0, activity.getResources().getDimensionPixelOffset(R.dimen.padding_8), 0, 0);

            // The adapter calls back into execute when the list nears its end.
            playlistAdapter.attachLoadMore(recyclerView, this);
            // Passing true shows the full loading view for the first page.
            loadData(true);
        }, 300);

        cacheManager = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (cacheManager != null) cacheManager.addListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Returns null without looking up child views when the base class supplies no view.
        if (view == null) return null;
        titleView = view.findViewById(R.id.tv_title);
        backButton = view.findViewById(R.id.iv_back);
        titleView.setText(getString(R.string.playlist_hot));
        return view;
    }

    @Override
    public void onDestroyView() {
        if (cacheManager != null) cacheManager.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels pending hot-playlist requests and resets the loading and paging UI, so a pending
        // callback does not drive this fragment after it is detached.
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getListPlaylistHotV1");
        loading = false;
        initFirstPage();
        endLoadingMore();
        showContent();
        if (playlistAdapter != null) playlistAdapter.clearLoading();
    }

    @Override
    public void onRefresh() {
        // A refresh starts again from page 1, in place of any load still running.
        firstLoad = true;
        hasMore = true;
        pageIndex = 1;
        // The pending request is cancelled before loading is cleared, because loadData returns at
        // once while loading is true.
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getListPlaylistHotV1");
        loading = false;
        loadData(false);
    }

    @Override
    public void execute() {
        // A next-page load is skipped while a request is running, while firstLoad is set, or after
        // checkHasMore has cleared hasMore.
        if (loading || firstLoad || !hasMore) return;
        // Load the next page
        beginLoadingMore();
        loadData(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_hot;
    }

    @Override
    public String createTag() {
        return "PlaylistHotFragment";
    }

    private void loadData(boolean withPlaceholder) {
        // This guard lets only one request run at a time; onRefresh clears the flag before
        // calling.
        if (loading) return;
        if (withPlaceholder) showLoadingView();
        loading = true;
        loadPlaylists();
    }

    private void loadPlaylists() {
        // loading stays true during the 3 s retry wait, so refresh and load-more cannot start
        // another request meanwhile. After the second failure, null is passed on as the error
        // signal.
        new KeengApi().loadHotPlaylists(pageIndex, pageSize, response -> {
            onDataLoaded(response.getData());
        }, error -> {
            KeengLogger.error(TAG, error);

            // Retry once after a delay
            if (skipCount < 1) { // 1 retry
                skipCount++;
                // Recall after 3s
                new Handler().postDelayed(this::loadPlaylists, 3000);
                return;
            }
            onDataLoaded(null);
        });
    }

    /**
     * A null list means the request failed. For a page of 10 items with 7 of type 20, hasMore is
     * checked on all 10, the 7 are appended, and pageIndex moves from 1 to 2. A non-empty page
     * with no type-20 items still advances pageIndex while appending nothing.
     */
    private void onDataLoaded(ArrayList<PlayListModel> list) {
        KeengLogger.debug(TAG, "doAddResult ...............");
        skipCount = 0;
        loading = false;
        try {
            playlistAdapter.clearLoading();

            checkHasMore(list);

            if (list == null) {
                // Error case
                if (firstLoad) {
                    firstLoad = false;
                }
                endLoadingMore();
                // The error view's retry reloads with the full placeholder.
                showErrorState(view -> loadData(true));

                return;
            }
            // The empty state is shown only when nothing is on screen and the page itself is
            // empty; an empty later page just ends loading more.
            if (getItems().isEmpty() &&
                    list.isEmpty()) {
                endLoadingMore();
                showEmptyState();
                initFirstPage();
            } else {
                initFirstPage();
                endLoadingMore();
                showContent();
                // Keep only the items of type 20
                ArrayList<PlayListModel> filteredList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null && list.get(i).getType() == 20) {
                        filteredList.add(list.get(i));
                    }
                }

                // Append filtered items to the existing list data
                appendItems(filteredList);
                playlistAdapter.notifyDataSetChanged();

                pageIndex++;
            }
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }
}
