/*
 * Shows a list of data packages fetched from the network, under a title taken from the server
 * config or a string resource. onCreate binds the views, builds the adapter over the shared
 * dataPackages list, then starts loadData. The fetch callback refills that same list in place and
 * notifies the adapter, so the activity and adapter must keep sharing one list object. Four show
 * methods switch the empty layout between loading, error, empty and list states, and the retry
 * button reruns loadData.
 */
package com.jalrolix.mocha.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import api.request.CallReportApi;
import api.request.DataListener;
import app.main.core.model.DataResponse;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.adapter.DataPackagesAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class ListDataPackagesActivity extends BaseSlidingFragmentActivity {

    /**
     * These views are set by ButterKnife.bind in onCreate and set to null again by unbind, which
     * is why every show method checks them for null.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.empty_progress)
    View progressEmpty;

    @BindView(R.id.empty_layout)
    View viewEmpty;

    @BindView(R.id.empty_text)
    TextView tvEmpty;

    @BindView(R.id.empty_retry_button)
    ImageView btnEmptyRetry;

    @BindView(R.id.empty_retry_text1)
    TextView tvEmptyRetry1;

    @BindView(R.id.empty_retry_text2)
    TextView tvEmptyRetry2;

    private DataPackagesAdapter adapter;

    /**
     * Handed to the adapter and cleared and refilled rather than replaced, so the adapter always
     * sees the current items; after a fetch it holds DataResponse.DataItem entries.
     */
    private ArrayList<Object> dataPackages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_data_packages);
        ButterKnife.bind(this);
        // A missing or empty config value falls back to title_list_data_packages.
        String configTitle = ApplicationController.getInstance().getServerConfig()
                .getConfigValue("function.data.packages.title");
        if (TextUtils.isEmpty(configTitle)) {
            configTitle = getString(R.string.title_list_data_packages);
        }
        tvTitle.setText(configTitle);
        // The adapter must exist before loadData, because onData only notifies it when it is
        // non-null.
        initAdapter();
        loadData();
    }

    private void initAdapter() {
        if (dataPackages == null) {
            dataPackages = new ArrayList<>();
        }
        adapter = new DataPackagesAdapter(this, dataPackages);
        BaseRecyclerAdapter.setupRecyclerView(this, recyclerView, null, adapter, false);
    }

    private void loadData() {
        // Shows the spinner inside the empty layout; the recycler view's visibility is left as it
        // was.
        showLoading();
        CallReportApi.getInstance().fetchOperatorInfo(new DataListener<ArrayList<DataResponse.DataItem>>() {
            @Override
            public void onError(String s) {
                // A failed fetch keeps items from an earlier load on screen and shows the error
                // state only when there is nothing to show.
                if (ListUtils.isEmpty(dataPackages)) {
                    showErrorState();
                } else {
                    showListState();
                }
            }

            @Override
            public void onData(String title, ArrayList<DataResponse.DataItem> list) throws JSONException {
                // Clearing before adding makes a retry replace the list instead of appending to
                // it.
                if (dataPackages == null) {
                    dataPackages = new ArrayList<>();
                } else {
                    dataPackages.clear();
                }
                try {
                    if (ListUtils.isNotEmpty(list)) {
                        // Drop entries that are null or have nothing to show
                        for (int i = list.size() - 1; i >= 0; i--) {
                            // The loop runs from the end so removing index i leaves the indices
                            // still to visit unchanged; with four items where index 2 is empty,
                            // removing it keeps 1 and 0 in place. It removes from the passed list
                            // itself.
                            DataResponse.DataItem item = list.get(i);
                            if (item == null || ListUtils.isEmpty(item.getItems())) {
                                list.remove(i);
                            }
                        }
                        dataPackages.addAll(list);
                    }
                } catch (Exception e) {
                    // An exception here is only logged, and the view state below is still chosen
                    // from whatever dataPackages then holds.
                    Logger.e("ListDataPackagesActivity", e);
                }

                if (adapter != null) {
                    // The title from the response reaches the adapter on every successful fetch.
                    adapter.setTitle(title);
                    adapter.notifyDataSetChanged();
                }

                // A response with no showable entries after filtering shows the no_data text, not
                // the retry controls.
                if (ListUtils.isEmpty(dataPackages)) {
                    showEmptyState();
                } else {
                    showListState();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void showLoading() {
        if (viewEmpty != null) {
            viewEmpty.setVisibility(View.VISIBLE);
        }
        if (progressEmpty != null) {
            progressEmpty.setVisibility(View.VISIBLE);
        }
        if (tvEmpty != null) {
            tvEmpty.setVisibility(View.GONE);
        }
        if (tvEmptyRetry1 != null) {
            tvEmptyRetry1.setVisibility(View.GONE);
        }
        if (tvEmptyRetry2 != null) {
            tvEmptyRetry2.setVisibility(View.GONE);
        }
        if (btnEmptyRetry != null) {
            btnEmptyRetry.setVisibility(View.GONE);
        }
    }

    private void showListState() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (viewEmpty != null) {
            viewEmpty.setVisibility(View.GONE);
        }
        if (progressEmpty != null) {
            progressEmpty.setVisibility(View.GONE);
        }
        if (tvEmpty != null) {
            tvEmpty.setVisibility(View.GONE);
        }
        if (tvEmptyRetry1 != null) {
            tvEmptyRetry1.setVisibility(View.GONE);
        }
        if (tvEmptyRetry2 != null) {
            tvEmptyRetry2.setVisibility(View.GONE);
        }
        if (btnEmptyRetry != null) {
            btnEmptyRetry.setVisibility(View.GONE);
        }
    }

    private void showErrorState() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (viewEmpty != null) {
            viewEmpty.setVisibility(View.VISIBLE);
        }
        if (btnEmptyRetry != null) {
            btnEmptyRetry.setVisibility(View.VISIBLE);
        }
        if (progressEmpty != null) {
            progressEmpty.setVisibility(View.GONE);
        }
        if (tvEmpty != null) {
            tvEmpty.setVisibility(View.GONE);
        }
        // The retry hint depends on connectivity: the first text when NetworkUtils reports a
        // connection, the second when it does not.
        if (NetworkUtils.isConnected(this)) {
            if (tvEmptyRetry1 != null) {
                tvEmptyRetry1.setVisibility(View.VISIBLE);
            }
            if (tvEmptyRetry2 != null) {
                tvEmptyRetry2.setVisibility(View.GONE);
            }
        } else {
            if (tvEmptyRetry1 != null) {
                tvEmptyRetry1.setVisibility(View.GONE);
            }
            if (tvEmptyRetry2 != null) {
                tvEmptyRetry2.setVisibility(View.VISIBLE);
            }
        }

    }

    private void showEmptyState() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (viewEmpty != null) {
            viewEmpty.setVisibility(View.VISIBLE);
        }
        if (tvEmpty != null) {
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(R.string.no_data);
        }
        if (progressEmpty != null) {
            progressEmpty.setVisibility(View.GONE);
        }
        if (tvEmptyRetry1 != null) {
            tvEmptyRetry1.setVisibility(View.GONE);
        }
        if (tvEmptyRetry2 != null) {
            tvEmptyRetry2.setVisibility(View.GONE);
        }
        if (btnEmptyRetry != null) {
            btnEmptyRetry.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads with the spinner shown again; a successful reload replaces the list.
     */
    @OnClick(R.id.empty_retry_button)
    public void onRestryClick() {
        loadData();
    }

    @OnClick(R.id.button_back)
    public void onBackClick() {
        onBackPressed();
    }
}
