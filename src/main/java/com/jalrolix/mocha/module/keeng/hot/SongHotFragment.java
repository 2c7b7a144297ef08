/*
 * Shows one pageable list of songs: hot songs when the "type" argument is 0, new songs otherwise.
 * Setup is posted 300 ms after onActivityCreated; it clears the items, attaches an AllModelAdapter
 * with top padding and load-more routed to execute, then requests the first page. Each page passes
 * through requestPage, loadData and addResults under the inherited loading flag. loadData retries
 * once after 3 s. addResults stamps every song with source 22 and appends the whole page. A tap
 * builds a PlayingList from the tapped position and hands it to the host TabKeengActivity, which
 * onAttach requires as the host type.
 */
package com.jalrolix.mocha.module.keeng.hot;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import app.tabvideo.listener.TabVideoEventDispatcher;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.keeng.TabKeengActivity;
import com.jalrolix.mocha.module.keeng.base.Callback;
import com.jalrolix.mocha.module.keeng.base.BaseKeengListFragment;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.home.adapter.AllModelAdapter;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestAllModel;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;

import java.util.List;

public class SongHotFragment extends BaseKeengListFragment<AllModel> implements Callback {

    private AllModelAdapter listAdapter;
    View toolbarLayout;
    /**
     * Read from the "type" argument in onActivityCreated; 0 selects the hot endpoints and any
     * other value the new ones.
     */
    int listType = 0;
    private TabVideoEventDispatcher dataListener;

    /**
     * constructor
     */
    public SongHotFragment() {
    }

    /**
     * The bundle becomes the arguments; without a "type" key, getInt returns 0 and the hot list
     * loads.
     */
    public static SongHotFragment newInstance(Bundle bundle) {
        SongHotFragment fragment = new SongHotFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onEmptyAction() {
        // Refreshes only when online and no songs are loaded yet.
        if (NetworkUtils.isConnected(activity)) {
            if (recyclerView != null && getItems().size() == 0) {
                onRefresh();
            }
        }
    }

    @Override
    public void onMoreClick(View v, int pos) {
        // Hands the tapped item to the host's showCategories; the cast relies on the host being a
        // TabKeengActivity, as onAttach already ensures.
        if (activity != null && listAdapter != null) {
            AllModel item = listAdapter.getItem(pos);
            ((TabKeengActivity) activity).showCategories(item);
        }
    }

    @Override
    public void onPlayClick(View v, int pos) {
        // pos must index an existing item. getListFromPosition gets the tapped position and the
        // whole item list, and play starts at index 0 of the resulting PlayingList.
        if (activity != null && !getItems().isEmpty() && pos >= 0 && pos < getItems().size()) {
            PlayingList playingList = new PlayingList(MediaListUtils.getListFromPosition(pos, getItems()), 10);
            playingList.setName(getString(R.string.song_hot));
            // Same source value 22 that addResults stamps on every loaded song.
            playingList.setSource(22);
            ((TabKeengActivity) activity).playList(playingList, 0);
        }
    }


    @Override
    public void onRefresh() {
        // Resets paging and cancels only the current endpoint's pending call; loading is cleared
        // afterwards so requestPage is not blocked.
        firstLoad = true;
        hasMore = true;
        pageIndex = 1;
        KeengRequestManager.getInstance().cancelPendingRequests(listType == 0 ? "/KeengWSRestful/ws/common/getListSongHot" : "/KeengWSRestful/ws/common/getListSongNewV4");
        loading = false;
        requestPage(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            listType = getArguments().getInt("type");
        }
        new Handler().postDelayed(() -> {
            clearItems();
            listAdapter = new AllModelAdapter(activity, getItems(), TAG);
            setAdapter(listAdapter);
            // Adds spacing_normal of top padding above the first row, in pixels from
            // getDimensionPixelOffset.
            recyclerView.setPadding(0, activity.getResources().getDimensionPixelOffset(R.dimen.spacing_normal), 0, 0);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Load-more events come back to execute through this Callback.
            listAdapter.attachLoadMore(recyclerView, SongHotFragment.this);
            requestPage(true);
        }, 300);
        dataListener = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (dataListener != null) {
            dataListener.addListener(this);
        }
    }

    private void addResults(List<AllModel> values) {
        KeengLogger.debug(TAG, "doAddResult ...............");
        // Reset on every result or final failure, so each later request again gets one retry.
        skipCount = 0;
        // Cleared first so requestPage works again, including from the error-state button.
        loading = false;
        try {
            listAdapter.clearLoading();
            checkHasMore(values);
            // null arrives only after the retry has also failed; clearing firstLoad lets execute
            // accept load-more calls again.
            if (values == null) {
                if (firstLoad) {
                    firstLoad = false;
                }
                endLoadingMore();
                showErrorState(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPage(true);
                    }
                });
            } else {
                // The empty state shows only when the list has no items and this page is empty as
                // well.
                if (getItems().size() == 0 && values.size() == 0) {
                    endLoadingMore();
                    showEmptyState();
                    initFirstPage();
                } else {
                    initFirstPage();
                    endLoadingMore();
                    showContent();

                    // Every song on the page gets source 22 and, unlike the album and video lists,
                    // none is filtered out; a page of 10 appends 10 and advances pageIndex by one.
                    MediaListUtils.setSource(values, 22);
                    appendItems(values);

                    listAdapter.notifyDataSetChanged();
                    pageIndex++;
                }
            }
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    /**
     * Chooses the endpoint from listType and reads pageIndex at call time, so a retry asks for the
     * same page.
     */
    private void loadData() {
        if (listType == 0) {
            new KeengApi().loadHotSongs(pageIndex, pageSize,
                    (RestAllModel object) -> addResults(object.getData()),
                    error -> {
                        KeengLogger.error(TAG, error.getMessage());
                        // Trace: the first error finds skipCount 0, bumps it to 1 and retries
                        // after 3000 ms with loading still true; a second error finds 1 and passes
                        // null, showing the error state.
                        if (skipCount < 1) {
                            skipCount++;
                            new Handler().postDelayed(() -> loadData(), 3000);
                        } else {
                            addResults(null);
                        }
                    });
        } else {
            new KeengApi().loadNewSongs(pageIndex, pageSize,
                    (RestAllModel object) -> addResults(object.getData()),
                    error -> {
                        KeengLogger.error(TAG, error.getMessage());
                        if (skipCount < 1) {
                            skipCount++;
                            new Handler().postDelayed(() -> loadData(), 3000);
                        } else {
                            addResults(null);
                        }
                    });
        }
    }

    private void requestPage(boolean showLoadingView) {
        // Allows one request at a time; calls made during a request or its retry wait return here.
        if (loading) {
            return;
        }
        if (showLoadingView) {
            showLoadingView();
        }
        loading = true;
        loadData();
    }

    @Override
    public void execute() {
        // Load-more entry point; it skips while loading, while firstLoad is set, or once hasMore
        // is false.
        if (!loading
                && !firstLoad
                && hasMore) {
            beginLoadingMore();
            requestPage(false);
        }
    }

    @Override
    public String createTag() {
        return "ChildSongHotFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_hot;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Narrows the host to TabKeengActivity; attaching to any other activity throws
        // ClassCastException here.
        this.activity = (TabKeengActivity) activity;
    }

    @Override
    public void onDetach() {
        // Cancels both song endpoints, since the pending call may be either one, then clears the
        // loading flag and every loading indicator.
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getListSongHot");
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getListSongNewV4");
        loading = false;
        endLoadingMore();
        initFirstPage();
        showContent();
        if (listAdapter != null)
            listAdapter.clearLoading();
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Mirrors the addListener in onActivityCreated.
        if (dataListener != null) {
            dataListener.removeListener(this);
        }
        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the base is returned as is, skipping the toolbar lookup.
        if (view == null) {
            return null;
        }
        toolbarLayout = view.findViewById(R.id.layout_toolbar);
        toolbarLayout.setVisibility(View.GONE);
        return view;
    }
}
