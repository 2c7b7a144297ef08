/*
 * Lists the services of one group, named by the "DATA" code in the fragment arguments, under the
 * "TITLE" given there. Loading, refresh and error handling follow the same path as the exchange
 * list: loadData calls getServicesByGroup, fills the VerticalPackageAdapter on success and
 * otherwise switches the loading view. Selecting a package passes its code and icon URL to
 * showFragmentType20 on the activity, in the bundle SCPackageDetailFragment2 reads.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.listener.PackageRegisterListener;
import com.jalrolix.mocha.module.selfcare.adapter.VerticalPackageAdapter;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;

import java.util.ArrayList;

public class SCServiceByGroupFragment extends BaseKeengFragment implements PackageRegisterListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private VerticalPackageAdapter adapter;
    private ArrayList<SCPackage> packages = new ArrayList<>();
    private AppCompatImageView backButton;
    private AppCompatTextView titleText;
    /**
     * Group code sent with every load; read once from the arguments in initViews.
     */
    private String dataCode;
    private LoadingViewSC loadingView;

    private void initViews(View rootView) {
        // Arguments must be non-null here; a missing "DATA" key leaves dataCode null, and it is
        // still sent to the API.
        Bundle b = getArguments();
        dataCode = b.getString("DATA");
        String title = b.getString("TITLE");
        swipeRefreshLayout = rootView.findViewById(R.id.refresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sc_primary));
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        loadingView = rootView.findViewById(R.id.loading_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        backButton = rootView.findViewById(R.id.btnBack);
        titleText = rootView.findViewById(R.id.tvTitle);
        titleText.setText(title);
        backButton.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        // The fragment receives row taps through PackageRegisterListener.
        adapter = new VerticalPackageAdapter(activity, this);
        recyclerView.setAdapter(adapter);
        loadingView.setLoadingErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        loadingView.setBtnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void loadData() {
        // A pull-to-refresh sets isLoadingFlag, so it keeps the list and the swipe spinner instead
        // of showing the full loading view.
        if (!isLoadingFlag) {
            loadingView.showLoading();
        }
        new SelfCareApi(activity).getServicesByGroup(dataCode,
                response -> {
                    // stopRefresh runs in both callbacks; a null response leaves the screen as it
                    // was.
                    stopRefresh();
                    if (response != null) {
                        // Error code "0" with a non-empty list replaces the rows; an empty list
                        // shows the no-result view and leaves the adapter untouched.
                        if ("0".equals(response.getErrorCode()) && response.getData() != null) {
                            if (response.getData().size() > 0) {
                                loadingView.hideAll();
                                packages.clear();
                                packages.addAll(response.getData());
                                adapter.setPackages(packages);
                                adapter.notifyDataSetChanged();
                            } else {
                                loadingView.showNoResult();
                            }

                        } else if (response.getStatus() == 401 || response.getStatus() == 403) {
                            // Status 401 or 403 is read as an expired session and shows the login
                            // prompt; other failures show the empty view.
                            loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                        } else {
                            loadingView.showEmpty();
                        }
                    }
                },
                error -> {
                    stopRefresh();
                    // The same status split applies to transport errors; a missing network
                    // response counts as an ordinary failure.
                    if (error != null && error.networkResponse != null
                            && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                    } else {
                        loadingView.showEmpty();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initViews must run first, since loadData needs the dataCode, adapter and loading view
        // that initViews sets up.
        initViews(view);
        loadData();
        return view;
    }

    @Override
    public String createTag() {
        return "SCDataPackagesFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_service_by_group;
    }

    @Override
    public void onRefresh() {
        // Marks the load as a refresh before starting it.
        isLoadingFlag = true;
        loadData();
    }

    public static SCServiceByGroupFragment newInstance(Bundle b) {

        SCServiceByGroupFragment fragment = new SCServiceByGroupFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onPackageRegister(SCPackage item) {
        // Builds the "DATA" and "KEY_ICON" bundle that SCPackageDetailFragment2.loadData expects;
        // no "IS_REGISTERED" flag is set, so the submit button stays visible.
        Bundle b = new Bundle();
        b.putString("DATA", item.getCode());
        b.putString("KEY_ICON", item.getIconUrl());
        ((TabSelfCareActivity) activity).showFragmentType20(b);
    }

    @Override
    public void onPackageRegisterResult(String status, String content) {

    }
}
