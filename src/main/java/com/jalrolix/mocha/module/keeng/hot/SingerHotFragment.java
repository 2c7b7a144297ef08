/*
 * Shows singer topics as a paged three-column grid, with loading, empty, error and content states
 * provided by the list base class. onActivityCreated schedules the grid setup and the first
 * loadData(true). loadData refuses to start while a request is in flight; otherwise it calls
 * fetchTopics. fetchTopics sends the result, or null after a failed retry, to addResults, which
 * resets the flags, picks the state to show, appends the items and advances page. Scrolling
 * reaches execute for the next page, and onRefresh cancels requests tagged with the singer-list
 * path and restarts from page 1.
 */
package com.jalrolix.mocha.module.keeng.hot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ThrottledClickListener;
import app.tabvideo.listener.TabVideoEventDispatcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.home.adapter.TopicListAdapter;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.base.BaseKeengListFragment;
import com.jalrolix.mocha.module.keeng.base.Callback;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestAllTopic;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.keeng.widget.CustomGridLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.GridSpacingDecoration;

import java.util.ArrayList;

public class SingerHotFragment extends BaseKeengListFragment<Topic> implements Callback {

    /**
     * Dispatcher this fragment registers with in onActivityCreated; onDestroyView removes the
     * registration.
     */
    private TabVideoEventDispatcher busListener;
    private final Handler setupHandler = new Handler(Looper.getMainLooper());
    private TopicListAdapter adapter;
    private TextView titleView;
    private View backButton;

    /**
     * One-based number of the next page to request. It is reset to 1 by onRefresh and advances
     * only after a batch has been appended.
     */
    private int page = 1;

    public SingerHotFragment() {
        // Each request asks for 30 singers; pageSize itself is held by the base class.
        this.pageSize = 30;
    }

    public static SingerHotFragment newInstance() {
        Bundle args = new Bundle();
        SingerHotFragment fragment = new SingerHotFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onEmptyAction() {
        // A reload starts only when the device has a connection, the list view exists and nothing
        // has loaded yet; otherwise the empty action does nothing.
        if (NetworkUtils.isConnected(activity) && recyclerView != null) {
            if (getItems().size() == 0) {
                onRefresh();
            }
        }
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
        // List setup and the first load run 300 ms after onActivityCreated. Until then adapter is
        // null, which is why onDestroy and onDetach check it first. It is removed with the view.
        setupHandler.postDelayed(() -> {
            clearItems();
            adapter = new TopicListAdapter(activity, getItems(), TAG);
            // The grid and the spacing decoration both use 3 columns, so changing one without the
            // other misaligns the spacing.
            RecyclerView.LayoutManager layoutManager = new CustomGridLayoutManager(activity, 3);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new GridSpacingDecoration(3, getResources().getDimensionPixelOffset(R.dimen.padding_normal), true));
            recyclerView.setAdapter(adapter);
            adapter.setListener(this);
            // This fragment is passed as the callback to both hooks; the load-more one leads to
            // execute, which loads the next page.
            adapter.attachEndListener(recyclerView, this);
            adapter.attachLoadMore(recyclerView, this);
            loadData(true);
        }, 300);
        busListener = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (busListener != null)
            busListener.addListener(this);
    }

    @Override
    public String createTag() {
        return "SingerHotFragment";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) return null;
        titleView = view.findViewById(R.id.tv_title);
        backButton = view.findViewById(R.id.iv_back);
        titleView.setText(getString(R.string.singer_hot));
        return view;
    }

    @Override
    public void onDestroy() {
        // Removing the adapter's listener stops item clicks from reaching this fragment after it
        // is destroyed.
        if (adapter != null) adapter.setListener(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Passing null clears every pending post, including the delayed grid setup if it has not
        // run yet.
        setupHandler.removeCallbacksAndMessages(null);
        if (busListener != null) busListener.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Requests tagged with the singer-list path are cancelled so that a late response cannot
        // arrive after detach; loading is then reset, so the guard in loadData does not block a
        // later attach.
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getSingerList");
        this.loading = false;
        initFirstPage();
        endLoadingMore();
        showContent();
        if (adapter != null) adapter.clearLoading();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_hot;
    }

    @Override
    public void onRefresh() {
        // While firstLoad is set, execute will not start a load-more; the refresh begins again
        // from page 1.
        this.firstLoad = true;
        this.page = 1;
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getSingerList");
        // This must follow the cancel: a request that was in flight left loading set, and that
        // flag would make loadData return without doing anything.
        this.loading = false;
        loadData(false);
    }

    private void fetchTopics() {
        KeengApi api = new KeengApi();
        // The request uses the current page and pageSize; page changes only inside addResults, so
        // the retry below asks for the same page again.
        api.loadSingerList(page, pageSize, new Response.Listener<RestAllTopic>() {
            @Override
            public void onResponse(RestAllTopic response) {
                addResults(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                KeengLogger.error(TAG, error);
                // retry once after a short delay before reporting the failure
                if (skipCount < 1) {
                    // The first failure raises skipCount from 0 to 1 and repeats the request after
                    // 3000 ms. A second failure finds 1 and passes null to addResults, which
                    // resets the counter for the next load.
                    skipCount++;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchTopics();
                        }
                    }, 3000);
                } else {
                    addResults(null);
                }
            }
        });
    }

    private void loadData(boolean showProgress) {
        // At most one request is in flight; extra calls made while it runs are dropped, not
        // queued.
        if (loading) return;
        if (showProgress) {
            showLoadingView();
        }
        // The flag is set before the request goes out, so a load-more fired during the network
        // call returns early.
        loading = true;
        fetchTopics();
    }

    private void addResults(ArrayList<Topic> data) {
        KeengLogger.debug(TAG, "doAddResult ...............");
        // Both a response and a final failure end here, so the retry counter and the loading flag
        // are reset on either path.
        skipCount = 0;
        loading = false;
        try {
            // Any exception from here on, such as a null adapter, is caught below and only logged.
            adapter.clearLoading();
            checkHasMore(data);
            // A null list means both attempts failed; the error view's retry runs loadData(true),
            // which shows the full loading view again.
            if (data == null) {
                if (firstLoad) {
                    firstLoad = false;
                }
                endLoadingMore();
                showErrorState(v -> loadData(true));
            } else if (getItems().isEmpty() && data.isEmpty()) {
                // Only a first page with no rows leads to the empty state; an empty later page
                // goes to the else branch instead.
                endLoadingMore();
                showEmptyState();
                initFirstPage();
            } else {
                // Example: the first response brings 30 singers, which are appended, and page goes
                // from 1 to 2. A later empty page also lands here, appends nothing and still
                // advances page.
                initFirstPage();
                endLoadingMore();
                showContent();
                appendItems(data);
                adapter.notifyDataSetChanged();
                page++;
            }
        } catch (Exception ex) {
            KeengLogger.error(TAG, ex);
        }
    }

    @Override
    public void onPlayClick(View view, int position) {
        try {
            // An invalid position or a missing host activity is caught or skipped, so a tap never
            // crashes the grid.
            Topic topic = adapter.getItem(position);
            if (topic != null && this.activity != null)
                this.activity.openTopicSongs(topic);
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    @Override
    public void execute() {
        // The next page is requested only when no request is in flight, firstLoad is clear and
        // hasMore is set; loadData(false) skips the full-screen loading view.
        if (!loading && !firstLoad && hasMore) {
            beginLoadingMore();
            loadData(false);
        }
    }
}
