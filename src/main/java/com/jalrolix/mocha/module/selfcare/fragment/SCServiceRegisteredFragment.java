/*
 * Lists the user's currently used packages, fetched by SelfCareApi.getCurrentUsedServices, in a
 * RecyclerView, with LoadingViewSC switching among loading, list, no-result, empty and
 * login-prompt states. onCreateView binds the views in initViews and then calls loadData.
 * onRefresh repeats the load with isLoadingFlag set, and both callbacks call stopRefresh first. A
 * tapped package goes to TabSelfCareActivity.showFragmentType20 flagged as registered, so the host
 * activity must be that class.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.listener.PackageRegisterListener;
import com.jalrolix.mocha.module.selfcare.adapter.VerticalPackageAdapter;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;

import java.util.ArrayList;

/**
 * Fragment danh sách các dịch vụ đang đăng kí
 */
public class SCServiceRegisteredFragment extends BaseKeengFragment
        implements PackageRegisterListener,
        SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.loading_view)
    LoadingViewSC loadingView;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Built in initViews with this fragment as its listener; loadData relies on it already
     * existing.
     */
    private VerticalPackageAdapter<SCPackage> packageAdapter;
    /**
     * Kept across loads; each non-empty success clears it and refills it before it is handed to
     * the adapter.
     */
    private ArrayList<SCPackage> packages = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_service_registered;
    }

    /**
     * gọi API get data
     */
    private void loadData() {
        // Skipped during a swipe refresh, where the spinner already shows progress.
        if (!isLoadingFlag) {
            loadingView.showLoading();
        }

        SelfCareApi scService = new SelfCareApi(activity);
        scService.getCurrentUsedServices(rscp -> {
            // Runs before any branch so the swipe spinner stops on every outcome.
            stopRefresh();

            if (rscp != null) {
                // Unlike the recommendation list, a "0" code with null data counts as no result
                // here, not as an error.
                if ("0".equals(rscp.getErrorCode())) {
                    if (rscp.getData() != null) {
                        if (rscp.getData().size() > 0) {
                            loadingView.hideAll();

                            packages.clear();
                            packages.addAll(rscp.getData());

                            packageAdapter.setPackages(packages);
                            packageAdapter.notifyDataSetChanged();

                        } else {
                            // An empty success keeps the previously loaded packages in the
                            // packages field.
                            loadingView.showNoResult();
                        }
                    } else {
                        loadingView.showNoResult();
                    }
                } else {
                    // Only 401 and 403 count as an expired session; any other failed response
                    // shows the empty view.
                    if (rscp.getStatus() == 401 ||
                            rscp.getStatus() == 403) {
                        loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                    } else {
                        loadingView.showEmpty();
                    }
                }
            }
        }, error -> {
            stopRefresh();

            // Remains 0 when there is no error object or network response, which leads to the
            // empty view.
            int statusError = 0;
            if (error != null) {
                if (error.networkResponse != null) {
                    statusError = error.networkResponse.statusCode;
                }
            }

            if (statusError == 401 ||
                    statusError == 403) {
                loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
            } else {
                loadingView.showEmpty();
            }

        });

    }

    @Override
    public void onPackageRegisterResult(String code, String content) {

    }

    @Override
    public void onPackageRegister(SCPackage item) {

        Bundle data = new Bundle();
        data.putString("DATA", item.getCode());
        data.putString("KEY_ICON", item.getIconUrl());
        // This flag is the only extra value that the recommendation screen does not send for the
        // same call.
        data.putBoolean("IS_REGISTERED", true);

        ((TabSelfCareActivity) activity).showFragmentType20(data);
    }

    @Override
    public String createTag() {
        // SCServiceRecommendationFragment returns the same tag string.
        return "SCDataPackagesFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initViews must run before loadData, which uses loadingView and packageAdapter.
        initViews(view);
        loadData();
        return view;
    }

    @Override
    public void onRefresh() {
        isLoadingFlag = true;
        loadData();
    }


    public static SCServiceRegisteredFragment newInstance(Bundle bundle) {
        SCServiceRegisteredFragment fragment = new SCServiceRegisteredFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Khởi tạo
     * button
     * recyclerView
     * loadingView
     *
     * @param view
     */
    private void initViews(View view) {
        // Fills loadingView and recyclerView through the generated binding, and throws if either
        // id is missing from the layout.
        ButterKnife.bind(this, view);

        swipeRefreshLayout = view.findViewById(R.id.refresh);
        // The refresh view is optional; without it, no swipe listener is attached.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sc_primary));
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        // Passing this as the listener sends package taps to onPackageRegister.
        packageAdapter = new VerticalPackageAdapter<>(activity, this);
        recyclerView.setAdapter(packageAdapter);

        // Tapping the error state runs the load again.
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
}
