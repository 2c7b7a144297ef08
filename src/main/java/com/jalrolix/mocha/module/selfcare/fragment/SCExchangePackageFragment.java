/*
 * Lists exchangeable packages fetched from the self-care API and lets the user either open a
 * package's detail screen or, after a confirmation dialog, request a change to it. onCreateView
 * binds the views and starts the first load, and pull-to-refresh and a tap on the error view both
 * rerun loadData. A change takes two steps: onPackageViewClick stores the package and its button,
 * then onPositiveClick sends that stored pair to requestPackageChange. A successful change posts
 * IntHolder(4) on the default EventBus.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.listener.IntHolder;
import com.jalrolix.mocha.module.selfcare.listener.PackageClickListener;
import com.jalrolix.mocha.module.selfcare.adapter.PackageChangeAdapter;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SCExchangePackageFragment extends BaseKeengFragment implements PackageClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private PackageChangeAdapter adapter;
    private ArrayList<SCPackage> packages = new ArrayList<>();
    private AppCompatImageView backButton;
    /**
     * Package awaiting confirmation; set by onPackageViewClick and read by onPositiveClick.
     */
    private SCPackage selectedPackage;
    private LoadingViewSC loadingView;
    /**
     * Row button of the pending package; its label and background show the processing state while
     * the request runs.
     */
    private View selectedView;

    private void initViews(View rootView) {
        swipeRefreshLayout = rootView.findViewById(R.id.refresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sc_primary));
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        loadingView = rootView.findViewById(R.id.loading_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        backButton = rootView.findViewById(R.id.btnBack);
        AppCompatTextView titleText = rootView.findViewById(R.id.tvTitle);
        backButton.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        // The fragment itself is the click listener, so row taps arrive in onPackageClick and
        // onPackageViewClick.
        adapter = new PackageChangeAdapter(activity, this);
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
        // onRefresh sets isLoadingFlag first, so a pull-to-refresh keeps the current list under
        // the swipe spinner instead of the full loading view; a first load shows the loading view.
        if (!isLoadingFlag) {
            loadingView.showLoading();
        }
        new SelfCareApi(activity).getServicesByGroupExchange(
                response -> {
                    // Both callbacks end the refresh spinner before deciding what to show; a null
                    // response leaves the loading view as it was.
                    stopRefresh();
                    if (response != null) {
                        // Error code "0" with data means success; an empty list shows the
                        // no-result view without touching the adapter.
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
                            // A non-zero error code with HTTP status 401 or 403 is treated as an
                            // expired session and shows the login prompt; other failures show the
                            // empty view.
                            loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                        } else {
                            loadingView.showEmpty();
                        }
                    }
                },
                error -> {
                    stopRefresh();
                    // Transport errors get the same split: 401 or 403 in the network response
                    // means an expired session, and anything else, including a missing response,
                    // shows the empty view.
                    if (error != null && error.networkResponse != null
                            && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                    } else {
                        loadingView.showEmpty();
                    }
                });
    }

    @Override
    public void onPositiveClick() {
        // Sends the pair stored by the latest onPackageViewClick; if none was stored, the package
        // is null and requestPackageChange does nothing.
        super.onPositiveClick();
        requestPackageChange(selectedPackage, selectedView);
    }

    @Override
    public void onPackageClick(SCPackage item) {
        // Opens the detail screen with the package code under "DATA" and its icon URL under
        // "KEY_ICON", the keys SCPackageDetailFragment2.loadData reads.
        Bundle b = new Bundle();
        b.putString("DATA", item.getCode());
        b.putString("KEY_ICON", item.getIconUrl());
        ((TabSelfCareActivity) activity).showFragmentType20(b);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initViews must run before loadData, which uses the loading view and adapter that
        // initViews creates.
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
        return R.layout.fragment_sc_supper_xchange;
    }

    @Override
    public void onRefresh() {
        isLoadingFlag = true;
        loadData();
    }

    public static SCExchangePackageFragment newInstance(Bundle b) {

        SCExchangePackageFragment fragment = new SCExchangePackageFragment();
        fragment.setArguments(b);
        return fragment;
    }

    private void requestPackageChange(final SCPackage item, View rb) {
        if (item != null) {
            if (rb instanceof TextView) {
                ((TextView) rb).setText(activity.getString(R.string.sc_processcing));
                rb.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing_conner_8dp));
            }
            new SelfCareApi(activity).doActionService(item.getCode(), 0,
                    response -> {
                        // Responses arriving after the view is destroyed are dropped, so no UI is
                        // touched.
                        if (getView() == null) return;
                        if (response != null) {
                            if ("0".equals(response.getErrorCode())) {
                                showSuccessToast(getString(R.string.sc_send_request_successfully));
                                EventBus.getDefault().post(new IntHolder(4));
                            } else {
                                showFailToast(getString(R.string.sc_send_request_unsuccessfully));
                            }
                            ((TextView) rb).setText(activity.getString(R.string.sc_change));
                            // On any non-null response the button returns to its change label and
                            // orange background, whatever the outcome.
                            rb.setBackground(activity.getResources().getDrawable(R.drawable.bg_sc_btn_orange_8dp));
                        }
                    }, error -> {
                        if (getView() == null) return;
                        showFailToast(error.getMessage());
                    });
        }
    }

    @Override
    public void onPackageViewClick(SCPackage item, View rb) {
        // Only the most recent tap is kept; a second tap before confirming replaces the pending
        // package.
        selectedPackage = item;
        selectedView = rb;
        showSimpleDialog(getString(R.string.confirm),
                getString(R.string.sc_do_you_want_to_change_data_package_to) + " " + item.getName() + " ?");
    }
}
