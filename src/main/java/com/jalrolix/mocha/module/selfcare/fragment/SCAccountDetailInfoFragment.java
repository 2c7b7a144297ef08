/*
 * Shows the signed-in subscriber's self-care account screen. The header shows a name, phone number
 * and avatar taken from the app's account manager, and a list below it is fed by three SelfCareApi
 * requests. onCreateView binds the views through initViews and then starts loadAccountDetail;
 * pull-to-refresh and the loading view's error action run the same load again. All three responses
 * write into one shared SCAccountDetail and hand it to AccountDetailAdapter, but only the
 * account-data request decides the loading view's state and ends the refresh. Package taps arrive
 * through onPackageSelected and, like the showroom button, are routed to the host
 * TabSelfCareActivity.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.call.AccountManager2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.adapter.AccountDetailAdapter;
import com.jalrolix.mocha.module.selfcare.listener.PackageListener;
import com.jalrolix.mocha.module.selfcare.model.SCAccountDetail;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCAccountData;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCPackage;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

public class SCAccountDetailInfoFragment extends BaseKeengFragment implements PackageListener, SwipeRefreshLayout.OnRefreshListener {

    Unbinder unbinder;

    @BindView(R.id.layout_back)
    RelativeLayout layoutBack;
    @BindView(R.id.btnBack)
    AppCompatImageView btnBack;
    @BindView(R.id.txt_title)
    AppCompatTextView txtTitle;
    @BindView(R.id.layout_profile_avatar)
    RelativeLayout layoutProfileAvatar;
    @BindView(R.id.imvAvatar)
    CircleImageView imvAvatar;
    @BindView(R.id.tv_contact_avatar)
    AppCompatTextView tvContactAvatar;
    @BindView(R.id.tv_avatar_default)
    AppCompatTextView tvAvatarDefault;
    @BindView(R.id.txt_name)
    AppCompatTextView txtName;
    @BindView(R.id.txt_phone_number)
    AppCompatTextView txtPhoneNumber;
    @BindView(R.id.txt_to_change_info)
    AppCompatTextView txtToChangeInfo;
    @BindView(R.id.loading_view)
    LoadingViewSC loadingView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.btn_find_a_showroom)
    AppCompatTextView btnFindAShowroom;

    /**
     * Built in initViews with this fragment as its PackageListener; every response handler passes
     * it the shared accountDetail and redraws it.
     */
    private AccountDetailAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Replaced by a new object at the start of each load, so all three requests of one load fill
     * the same object; a list whose response fails or comes back empty is not filled for that
     * load.
     */
    private SCAccountDetail accountDetail;

    public static SCAccountDetailInfoFragment newInstance() {
        return new SCAccountDetailInfoFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_account_info;
    }

    @Override
    public String createTag() {
        return "SCAccountDetailInfoFragment";
    }



    /**
     * Starts three independent requests whose callbacks can arrive in any order, so each callback
     * sets its own list on accountDetail and redraws the adapter rather than waiting for the
     * others.
     */
    private void loadAccountDetail() {
        // During a pull-to-refresh isLoadingFlag is set, so the full-screen loading state is
        // skipped and the swipe indicator shows progress instead.
        if(!isLoadingFlag) {
            loadingView.showLoading();
        }
        accountDetail = new SCAccountDetail();
        SelfCareApi selfCareApi = new SelfCareApi(activity);
        selfCareApi.getAccountsDetail(new Response.Listener<RestSCAccountData>() {
            @Override
            public void onResponse(RestSCAccountData data) {
                // The refresh indicator is stopped only by this request's two callbacks, whatever
                // the outcome.
                stopRefresh();
                // ButterKnife's unbind in onDestroyView sets bound views to null, so a response
                // that lands after the view is gone is dropped here.
                if (loadingView == null) return;
                // Success needs error code "0" and a non-null list; an empty list shows the
                // no-result state rather than the empty state.
                if (data != null && "0".equals(data.getErrorCode()) && data.getData() != null) {
                    loadingView.hideAll();
                    if (data.getData().size() > 0) {
                        accountDetail.getAccountDataInfo().clear();
                        accountDetail.setAccountDataInfo(data.getData());
                        adapter.setAccountDetail(accountDetail);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadingView.showNoResult();
                    }
                } else if(data != null && (data.getStatus() == 401 || data.getStatus() == 403)) {
                    loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                } else {
                    // Any other body, including a null one, shows the empty state.
                    loadingView.showEmpty();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopRefresh();
                if (loadingView == null) return;
                // The same rule applies to transport errors: an HTTP 401 or 403 shows the login
                // prompt, while no response at all or any other status shows the empty state.
                if(error != null && error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                    loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                } else {
                    loadingView.showEmpty();
                }
            }
        });

        // currently used services info
        selfCareApi.getCurrentUsedServicesInfo(new Response.Listener<RestSCPackage>() {
            @Override
            public void onResponse(RestSCPackage rscp) {
                // Services and packages replace their list only when the response has at least one
                // item; their failures are ignored and never change the loading view or the
                // refresh indicator.
                if(rscp != null && rscp.getData() != null
                        && rscp.getData() != null && rscp.getData().size() > 0) {
                    accountDetail.getSevicesList().clear();
                    accountDetail.setSevicesList(rscp.getData());
                    adapter.setAccountDetail(accountDetail);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // currently used package info
        selfCareApi.getCurrentUsedPackages(new Response.Listener<RestSCPackage>() {
            @Override
            public void onResponse(RestSCPackage rscp) {
                if(rscp != null && rscp.getData() != null
                        && rscp.getData() != null && rscp.getData().size() > 0) {
                    accountDetail.getPackageList().clear();
                    accountDetail.setPackageList(rscp.getData());
                    adapter.setAccountDetail(accountDetail);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }


    @OnClick({R.id.btnBack, R.id.btn_find_a_showroom})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                activity.onBackPressed();
                break;
            // The cast below requires this fragment to be hosted by a TabSelfCareActivity.
            case R.id.btn_find_a_showroom:
                ((TabSelfCareActivity) activity).showFragmentType6(null);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout, so views can be bound only after this call.
        // initViews must run before loadAccountDetail because the callbacks use adapter and
        // loadingView.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        loadAccountDetail();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound views to null, which the response callbacks check before touching the
        // screen.
        unbinder.unbind();
    }

    @Override
    public void onRefresh() {
        isLoadingFlag = true;
        loadAccountDetail();
    }

    private void initViews(View view) {
        // Binding has to come first, since everything below uses the bound views.
        unbinder = ButterKnife.bind(this, view);
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        // The inherited swipeRefreshLayout is null when the layout has no view with that id, and
        // then pull-to-refresh is simply not wired.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sc_primary));
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        loadingView = view.findViewById(R.id.loading_view);
        // Tapping the error state reloads everything, while the retry button asks the activity to
        // require login.
        loadingView.setLoadingErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAccountDetail();
            }
        });
        loadingView.setBtnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.requireLoginDefault();
            }
        });


        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new AccountDetailAdapter(activity, this);
        // The layout manager and sizing flags are applied only while the list has no item
        // decorations; the adapter is attached in either case.
        if (recyclerView.getItemDecorationCount() <= 0) {
            layoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setAdapter(adapter);

        ApplicationController app = ApplicationController.getInstance();
        AccountManager2 accountManager = app.getAccountManager();
        // Name and phone are filled only when the account manager and its user info exist;
        // otherwise the layout's defaults remain.
        if (accountManager != null && accountManager.getUserInfo() != null) {
            txtName.setText(accountManager.getUserInfo().getName());
            txtPhoneNumber.setText(accountManager.getUserInfo().getPhoneNumber());
        }

        // A signed-in user with a non-empty avatar gets it through the avatar loader, and a
        // signed-in user without one keeps the layout's default. Anonymous users get the default
        // avatar drawable.
        if (!app.getAccountManager().isAnonymous()) {
            UserInfo2 userInfo = app.getAccountManager().getUserInfo();
            if (userInfo != null) {
                userInfo.getName();
                if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                    app.getAvatarLoader().setHomeMenuAvatarWithFile(imvAvatar, tvContactAvatar, tvAvatarDefault, userInfo, null);
                }
            }
        } else {
            imvAvatar.setImageResource(R.drawable.ic_tab_home_avatar_default);
        }
    }

    /**
     * Listener callback handed to AccountDetailAdapter. The package goes under "DATA" with source
     * 1, and the bundle is passed to the host activity's showFragmentType5.
     */
    @Override
    public void onPackageSelected(SCPackage item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", item);
        bundle.putInt("KEY_FROM_SOURCE", 1);
        ((TabSelfCareActivity) activity).showFragmentType5(bundle);
    }
}
