/*
 * Shows the top-hit topics as a paged list with dividers, using the list base class for the
 * loading, empty, error and content states. onActivityCreated waits 300 ms, builds the
 * TopicAdapter, attaches load-more and runs loadData(true). loadData allows one request at a time
 * and calls fetchTopics. fetchTopics sends the data, or null after one failed retry, to
 * addResults, which shows the right state, appends the items and advances pageIndex. execute loads
 * later pages as the user scrolls, and onRefresh cancels requests tagged with the top-hit path and
 * restarts from page 1.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.home.adapter.TopicAdapter;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.base.BaseKeengListFragment;
import com.jalrolix.mocha.module.keeng.base.Callback;
import com.jalrolix.mocha.module.keeng.model.Topic;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestAllTopic;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.util.ArrayList;

public class TopHitFragment extends BaseKeengListFragment<Topic> implements Callback {

    /**
     * Dispatcher this fragment joins in onActivityCreated and leaves in onDestroyView.
     */
    private TabVideoEventDispatcher busListener;
    private TopicAdapter adapter;
    private TextView titleView;
    private View backButton;

    public static TopHitFragment newInstance() {
        Bundle args = new Bundle();
        TopHitFragment fragment = new TopHitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onEmptyAction() {
        // A refresh is triggered only when there is a connection, the list view exists and no
        // items are shown.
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
        // The adapter is null until this delayed block runs, which is why onButtonClick and
        // onDetach check it before use.
        new Handler().postDelayed(() -> {
            clearItems();
            adapter = new TopicAdapter(activity, getItems(), TAG);
            // The base class places the adapter on its list with the home divider between rows.
            setAdapterWithDivider(adapter, R.drawable.home_divider);
            // Load-more is wired to this fragment, so reaching the end of the list leads to
            // execute.
            adapter.attachLoadMore(recyclerView, this);
            loadData(true);
        }, 300);
        busListener = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (busListener != null)
            busListener.addListener(this);
    }

    @Override
    public String createTag() {
        return "TopHitFragment";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) return null;
        titleView = view.findViewById(R.id.tv_title);
        backButton = view.findViewById(R.id.iv_back);

        titleView.setText(getString(R.string.tophit));
        return view;
    }

    @Override
    public void onDestroyView() {
        if (busListener != null)
            busListener.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Requests tagged with the top-hit path are cancelled before the flags are reset, so a
        // late response cannot append to a detached fragment.
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getListTophit");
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
        this.firstLoad = true;
        // hasMore is reset together with pageIndex, so paging works again after a refresh even if
        // the previous run had reached the last page.
        this.hasMore = true;
        this.pageIndex = 1;
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getListTophit");
        // Clearing loading after the cancel lets the loadData call below pass its guard.
        this.loading = false;
        loadData(false);
    }

    private void fetchTopics() {
        KeengApi api = new KeengApi();
        // pageIndex changes only in addResults, so a retry after an error asks for the same page.
        api.loadTopHits(pageIndex, pageSize, new Response.Listener<RestAllTopic>() {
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
                    // The first error raises skipCount to 1 and tries again after 3000 ms; a
                    // second error passes null to addResults, which sets the counter back to 0.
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
        // A second call while a request is running returns here, so one page is never requested
        // twice at the same time.
        if (loading) return;
        if (showProgress) {
            showLoadingView();
        }
        loading = true;
        fetchTopics();
    }

    private void addResults(ArrayList<Topic> data) {
        KeengLogger.debug(TAG, "doAddResult ...............");
        // Both outcomes reset the retry counter and the loading flag before the views are touched.
        skipCount = 0;
        loading = false;
        try {
            adapter.clearLoading();
            checkHasMore(data);
            // After the retry also fails, the error view is shown and its action reloads with the
            // full loading view.
            if (data == null) {
                if (firstLoad) {
                    firstLoad = false;
                }
                endLoadingMore();
                showErrorState(v -> loadData(true));
            } else if (getItems().size() == 0 && data.size() == 0) {
                endLoadingMore();
                showEmptyState();
                initFirstPage();
            } else {
                // For example, a first page of results is appended and pageIndex moves from 1 to
                // 2, so the next execute asks for page 2.
                initFirstPage();
                endLoadingMore();
                showContent();
                appendItems(data);
                adapter.notifyDataSetChanged();
                pageIndex++;
            }
        } catch (Exception ex) {
            KeengLogger.error(TAG, ex);
        }
    }

    @Override
    public void onButtonClick(View view, int position) {
        // A tap that arrives before the delayed setup or without a host activity is ignored.
        if (this.activity == null || adapter == null) return;
        Topic topic = adapter.getItem(position);
        if (topic != null)
            this.activity.openTopicActivity(topic);
    }

    @Override
    public void execute() {
        // Load-more runs only while idle, after firstLoad is clear and while hasMore is set; it
        // passes false so the full-screen loader stays hidden.
        if (!loading && !firstLoad && hasMore) {
            beginLoadingMore();
            loadData(false);
        }
    }
}
