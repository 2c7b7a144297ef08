/*
 * Shows one pageable grid of videos: hot videos when the "type" argument is 0, new videos
 * otherwise. A main-looper setupHandler runs the setup 300 ms after onActivityCreated; it builds
 * the grid adapter, routes load-more to execute and requests the first page. Requests flow through
 * requestPage, loadData and addResults under the inherited loading flag. loadData retries once
 * after 3 s. addResults keeps only type-3 items. A tap stamps source 23 on the item and asks the
 * host TabKeengActivity to play it.
 */
package com.jalrolix.mocha.module.keeng.hot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.jalrolix.mocha.module.keeng.network.restpaser.RestAllModel;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import androidx.recyclerview.widget.DefaultItemAnimator;

import java.util.ArrayList;
import java.util.List;

public class VideoHotFragment extends BaseKeengListFragment<AllModel> implements Callback {

    private AllModelAdapter listAdapter;
    View toolbarLayout;
    /**
     * Read from the "type" argument in onActivityCreated; 0 selects the hot endpoints and any
     * other value the new ones.
     */
    int listType = 0;
    private TabVideoEventDispatcher dataListener;
    /**
     * Holds only the delayed setup post; the retry posts in loadData use their own Handler
     * instances.
     */
    private final Handler setupHandler = new Handler(Looper.getMainLooper());

    /**
     * constructor
     */
    public VideoHotFragment() {
    }

    /**
     * The bundle becomes the arguments; without a "type" key, getInt returns 0 and the hot list
     * loads.
     */
    public static VideoHotFragment newInstance(Bundle bundle) {
        VideoHotFragment fragment = new VideoHotFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onEmptyAction() {
        // Refreshes only when online and no videos are loaded yet.
        if (NetworkUtils.isConnected(activity)) {
            if (recyclerView != null && getItems().size() == 0) {
                onRefresh();
            }
        }
    }

    @Override
    public void onPlayClick(View v, int pos) {
        if (activity != null && listAdapter != null) {
            AllModel item = listAdapter.getItem(pos);
            if (item != null) {
                // Source 23 is written onto the tapped item itself before it goes to playVideo.
                item.setSource(23);
                ((TabKeengActivity) activity).playVideo(item);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging and cancels the current endpoint's pending call; loading is cleared
        // afterwards so requestPage proceeds.
        firstLoad = true;
        hasMore = true;
        pageIndex = 1;
        KeengRequestManager.getInstance().cancelPendingRequests(listType == 0 ? "/KeengWSRestful/ws/common/getListVideoHot" : "/KeengWSRestful/ws/common/getListVideoNewV4");
        loading = false;
        requestPage(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            listType = getArguments().getInt("type");
        }
        // Removed with the view, so it never runs on a closed screen.
        setupHandler.postDelayed(() -> {
            clearItems();
            listAdapter = new AllModelAdapter(activity, getItems(), TAG);
            // Uses the base class's grid setup instead of setAdapter.
            setGridAdapter(listAdapter, 2, R.dimen.spacing_normal, true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Load-more events come back to execute through this Callback.
            listAdapter.attachLoadMore(recyclerView, VideoHotFragment.this);
            requestPage(true);

        }, 300);
        dataListener = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (dataListener != null) {
            dataListener.addListener(this);
        }
    }

    private void addResults(List<AllModel> values) {
        KeengLogger.debug(TAG, "doAddResult ...............");
        // Reset on each result or final failure, so the next request again gets one retry.
        skipCount = 0;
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
                // The empty state shows only when nothing is loaded and this page is empty too.
                if (getItems().size() == 0 && values.size() == 0) {
                    endLoadingMore();
                    showEmptyState();
                    initFirstPage();
                } else {
                    initFirstPage();
                    endLoadingMore();
                    showContent();

                    // Keeps only entries with getType() == 3, after the empty check. A page of 10
                    // with 4 videos appends 4 and pageIndex still increases by one; a page with
                    // none still advances.
                    List<AllModel> results = new ArrayList<>();
                    for (int i = 0; i < values.size(); i++) {
                        if (values.get(i) != null && values.get(i).getType() == 3) {
                            results.add(values.get(i));
                        }
                    }
                    appendItems(results);

                    listAdapter.notifyDataSetChanged();
                    pageIndex++;
                }
            }
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    private void loadData() {
        // Chooses the endpoint from listType and reads pageIndex at call time, so a retry asks for
        // the same page.
        if (listType == 0) {
            new KeengApi().loadHotVideos(pageIndex, pageSize,
                    (RestAllModel object) -> addResults(object.getData()),
                    error -> {
                        KeengLogger.error(TAG, error);
                        // Trace: the first error moves skipCount from 0 to 1 and retries after
                        // 3000 ms while loading stays true; a second error reports null and shows
                        // the error state.
                        if (skipCount < 1) {
                            skipCount++;
                            new Handler().postDelayed(() -> loadData(), 3000);
                        } else {
                            addResults(null);
                        }
                    });
        } else {
            new KeengApi().loadNewVideos(pageIndex, pageSize,
                    (RestAllModel object) -> addResults(object.getData()),
                    error -> {
                        KeengLogger.error(TAG, error);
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
        return "ChildVideoHotFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_hot;
    }

    @Override
    public void onDetach() {
        // Cancels both video endpoints, since the pending call may be either one, then clears the
        // loading flag and every loading indicator.
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getListVideoHot");
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getListVideoNewV4");
        loading = false;
        endLoadingMore();
        initFirstPage();
        showContent();
        if (listAdapter != null) {
            listAdapter.clearLoading();
        }
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        setupHandler.removeCallbacksAndMessages(null);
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
