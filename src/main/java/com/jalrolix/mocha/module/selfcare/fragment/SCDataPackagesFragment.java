/*
 * Lists data packages from SelfCareApi in a RecyclerView and lets the user open another screen for
 * a package or buy it after confirming. onCreateView builds the views, then starts the first load;
 * swipe-to-refresh and the loading view's error click load again. onPositiveClick calls buyPackage
 * with the package and button that onPackageViewSelected stored before showing the confirm dialog.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.listener.PackageActionListener;
import com.jalrolix.mocha.module.selfcare.listener.IntHolder;
import com.jalrolix.mocha.module.selfcare.adapter.MultiTypeAdapter;
import com.jalrolix.mocha.module.selfcare.model.SCBundle;
import com.jalrolix.mocha.module.selfcare.model.SCDeeplink;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SCDataPackagesFragment extends BaseKeengFragment implements PackageActionListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Reused on every successful load: cleared and refilled, then handed to the adapter.
     */
    private ArrayList<SCPackage> packages = new ArrayList<>();
    private LoadingViewSC loadingView;
    private RecyclerView recyclerView;
    private MultiTypeAdapter packageAdapter;
    private AppCompatImageView backButton;
    /**
     * Type read from the SCBundle argument and passed on as KEY_FROM_SOURCE when a package is
     * opened.
     */
    private int packageType;
    /**
     * Set in onPackageViewSelected and read by onPositiveClick; these carry the pending purchase
     * across the confirm dialog.
     */
    private SCPackage selectedPackage;
    private View selectedView;

    private void initViews(View view) {
        // Arguments must hold an SCBundle under DATA; without it getSerializable yields null and
        // getType throws a NullPointerException.
        Bundle bundle = getArguments();
        SCBundle e2EData = (SCBundle) bundle.getSerializable("DATA");
        packageType = e2EData.getType();
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        // The refresh view is optional; without it only the loading view's error click reloads.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sc_primary));
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        loadingView = view.findViewById(R.id.loading_view);
        recyclerView = view.findViewById(R.id.recycler_view);
        backButton = view.findViewById(R.id.btnBack);
        backButton.setOnClickListener(view1 -> {
            getActivity().onBackPressed();
        });
        packageAdapter = new MultiTypeAdapter<>(activity, this);
        recyclerView.setAdapter(packageAdapter);

        // Clicking the loading view in its error state reloads the list.
        loadingView.setLoadingErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPackages();
            }
        });

        loadingView.setBtnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void buyPackage(SCPackage scPackage, View view) {
        if (scPackage != null) {

            // The button text and background switch to a processing state only when the clicked
            // view is a TextView.
            if (view instanceof TextView) {
                ((TextView) view).setText(activity.getString(R.string.sc_processcing));
                view.setBackground(activity.getResources().getDrawable(R.drawable.bg_btn_processing));
            }
            new SelfCareApi(activity).doActionService(scPackage.getCode(),
                    0, data -> {
                        // The response may arrive after the fragment's view is gone; then no toast
                        // or view change is made.
                        if (getView() == null) return;
                        if (data != null) {
                            // Error code "0" is success; it also posts IntHolder(4) on the default
                            // EventBus for any subscriber.
                            if ("0".equals(data.getErrorCode())) {
                                showSuccessToast(getString(R.string.sc_send_request_successfully));
                                EventBus.getDefault().post(new IntHolder(4));
                            } else {
                                showFailToast(getString(R.string.sc_send_request_unsuccessfully));
                            }
                            ((TextView) view).setText(activity.getString(R.string.buy));
                            view.setBackground(activity.getResources().getDrawable(R.drawable.bg_sc_primary));
                        }
                    }, error -> {
                        if (getView() == null) return;
                        showFailToast(error.getMessage());
                    });
        }

    }

    private void loadPackages() {

        // During a swipe refresh isLoadingFlag is true, so the full-screen loading state is
        // skipped.
        if (!isLoadingFlag) {
            loadingView.showLoading();
        }
        SelfCareApi selfCareApi = new SelfCareApi(activity);
        selfCareApi.getAllDataPackages(rscp -> {
            stopRefresh();

            // A null response only stops the refresh; the view keeps its previous state.
            if (rscp != null) {
                // Success needs error code "0" and a non-null list; an empty list shows the
                // no-result state instead of the list.
                if ("0".equals(rscp.getErrorCode()) && rscp.getData() != null) {
                    if (rscp.getData().size() > 0) {
                        loadingView.hideAll();
                        packages.clear();
                        packages.addAll(rscp.getData());
                        packageAdapter.setItems(packages);
                        packageAdapter.notifyDataSetChanged();
                    } else {
                        loadingView.showNoResult();
                    }
                } else {
                    // Status 401 or 403 in the body, like the same HTTP codes in the error path,
                    // shows a login prompt with the token-expired text; anything else shows the
                    // empty state.
                    if (rscp.getStatus() == 401 || rscp.getStatus() == 403) {
                        loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                    } else {

                        loadingView.showEmpty();
                    }
                }
            }
        }, error -> {
            stopRefresh();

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
        // Buys before the base handler runs, using the package stored when the dialog was opened.
        this.buyPackage(selectedPackage, selectedView);
        super.onPositiveClick();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initViews must run first, since loadPackages uses loadingView and packageAdapter.
        initViews(view);
        loadPackages();
        return view;
    }

    @Override
    public void onRefresh() {
        // Marks the load as a refresh so loadPackages skips the loading screen.
        isLoadingFlag = true;
        loadPackages();
    }

    @Override
    public String createTag() {
        return SCDataPackagesFragment.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_data_package;
    }

    public static SCDataPackagesFragment newInstance(Bundle data) {
        SCDataPackagesFragment fragment = new SCDataPackagesFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onPackageSelected(SCPackage packageItem) {

        Bundle bundle = new Bundle();
        // Only the package code is passed, under DATA, to the screen the host activity opens.
        bundle.putSerializable("DATA", packageItem.getCode());
        bundle.putInt("KEY_FROM_SOURCE", packageType);
        ((TabSelfCareActivity) activity).showFragmentType5(bundle);
    }

    @Override
    public void onPackageViewSelected(SCPackage packageItem, View view) {
        this.selectedPackage = packageItem;
        this.selectedView = view;
        showSimpleDialog(getString(R.string.confirm), getString(R.string.sc_confirm_buy_data_pack)
                + " " + packageItem.getName() + " ?");
    }

    @Override
    public void onDeeplinkSelected(SCDeeplink deeplink) {

    }
}
