/*
 * Shows one pageable list of albums: hot albums when the "type" argument is 0, new albums
 * otherwise. Setup is posted 300 ms after onActivityCreated; it clears the items, attaches an
 * AllModelAdapter whose load-more calls execute, and requests the first page with the loading
 * view. requestPage, loadData and addResults form one request cycle, guarded by the inherited
 * loading flag. loadData calls KeengApi and retries once after 3 s on error. addResults appends
 * only type-2 items and advances pageIndex. onRefresh restarts at page 1, and onDetach cancels
 * pending requests on both album endpoints.
 */
package com.jalrolix.mocha.module.keeng.hot;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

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

public class AlbumHotFragment extends BaseKeengListFragment<AllModel> implements Callback {

    private AllModelAdapter listAdapter;
    View toolbarLayout;
    /**
     * Read from the "type" argument in onActivityCreated; 0 selects the hot endpoints and any
     * other value the new ones.
     */
    int listType = 0;
    /**
     * Registered in onActivityCreated and removed in onDestroyView.
     */
    private TabVideoEventDispatcher dataListener;

    /**
     * constructor
     */
    public AlbumHotFragment() {
    }

    /**
     * The bundle becomes the arguments; without a "type" key, getInt returns 0 and the hot list
     * loads.
     */
    public static AlbumHotFragment newInstance(Bundle bundle) {
        AlbumHotFragment fragment = new AlbumHotFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onEmptyAction() {
        // Refreshes only when online and nothing has been loaded; with items on screen the empty
        // action does nothing.
        if (NetworkUtils.isConnected(activity)) {
            if (recyclerView != null && getItems().size() == 0) {
                onRefresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging and cancels the in-flight call for the current endpoint; loading is
        // cleared after the cancel so requestPage is not blocked by the cancelled call.
        firstLoad = true;
        hasMore = true;
        pageIndex = 1;
        KeengRequestManager.getInstance().cancelPendingRequests(listType == 0 ? "/KeengWSRestful/ws/common/getListAlbumHotV1" : "/KeengWSRestful/ws/common/getListAlbumNewV4");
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
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Load-more events come back to execute, since this fragment is the Callback passed
            // here.
            listAdapter.attachLoadMore(recyclerView, AlbumHotFragment.this);
            // The first page shows the full loading view; later pages rely on beginLoadingMore
            // instead.
            requestPage(true);

        }, 300);
        dataListener = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (dataListener != null) {
            dataListener.addListener(this);
        }
    }

    private void addResults(List<AllModel> values) {
        KeengLogger.debug(TAG, "doAddResult ...............");
        // Each result or final failure resets skipCount, so the next request again gets one retry.
        skipCount = 0;
        // Cleared before any UI work so requestPage can run again, including from the error-state
        // button below.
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
                // The empty state shows only when nothing is loaded and this page is empty too; an
                // empty later page takes the other branch.
                if (getItems().size() == 0 && values.size() == 0) {
                    endLoadingMore();
                    showEmptyState();
                    initFirstPage();
                } else {
                    initFirstPage();
                    endLoadingMore();
                    showContent();

                    // Only entries with getType() == 2 are kept, after the empty check. For
                    // example, page 1 with 10 entries of which 7 are type 2 appends 7 and moves
                    // pageIndex to 2; a page with no type-2 entries still advances pageIndex.
                    List<AllModel> results = new ArrayList<>();
                    for (int i = 0; i < values.size(); i++) {
                        if (values.get(i) != null && values.get(i).getType() == 2) {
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

    /**
     * Picks the endpoint from listType and reads pageIndex and pageSize at call time, so a retry
     * asks for the same page.
     */
    private void loadData() {
        if (listType == 0) {
            new KeengApi().loadHotAlbums(pageIndex, pageSize,
                    (RestAllModel object) -> addResults(object.getData()),
                    error -> {
                        KeengLogger.error(TAG, error.getMessage());
                        // Trace: the first error finds skipCount 0, sets it to 1 and calls
                        // loadData again after 3000 ms while loading stays true; a second error
                        // finds 1 and passes null, which shows the error state.
                        if (skipCount < 1) {
                            skipCount++;
                            new Handler().postDelayed(() -> loadData(), 3000);
                        } else {
                            addResults(null);
                        }
                    });
        } else {
            new KeengApi().loadNewAlbums(pageIndex, pageSize,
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
        // Allows one request at a time; during a request and its retry wait, further calls return
        // here.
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
    public void onPlayClick(View v, int pos) {
        if (activity != null && listAdapter != null) {
            AllModel item = listAdapter.getItem(pos);
            if (item != null) {
                // Only items of type 2 or 101 open a tab, and only when the host is a
                // TabKeengActivity; other taps are ignored.
                if (item.type != 1 && (item.type == 2 || item.type == 101)) {
                    if (activity instanceof TabKeengActivity) {
                        ((TabKeengActivity) activity).openAllModelTab(item);
                    }
                }
            }
        }
    }

    @Override
    public void execute() {
        // Load-more entry point; it skips while a request runs, while firstLoad is set, or when
        // hasMore is false.
        if (!loading
                && !firstLoad
                && hasMore) {
            beginLoadingMore();
            requestPage(false);
        }
    }

    @Override
    public String createTag() {
        return "ChildAlbumHotFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_hot;
    }

    @Override
    public void onDetach() {
        // Both endpoints are cancelled because the pending call may belong to either list type.
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getListAlbumHotV1");
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getListAlbumNewV4");
        // Clears the loading flag and every loading indicator, so none is left set after
        // detaching.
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
        if (dataListener != null) {
            dataListener.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The container already shows the title and back button, so this layout's toolbar is
        // hidden.
        toolbarLayout = view.findViewById(R.id.layout_toolbar);
        toolbarLayout.setVisibility(View.GONE);
        return view;
    }
}
