/*
 * Self-care home screen that shows the subscriber's name, avatar, phone number, prepaid or
 * postpaid balances and data package, and a banner carousel. Each shortcut tap opens
 * TabSelfCareActivity with a numeric screen type. reloadAll drives loading. It fills the phone
 * number and avatar from the local account and requests main info. A successful main info response
 * chains the account info request. Banners are requested separately. Loads start from activity
 * creation, visibility changes, swipe refresh, a tap on the error state, and sticky IntHolder
 * events received while the fragment is started. A 401 or 403 shows a login prompt; other failures
 * show the empty state.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.call.AccountManager2;
import app.call.AvatarLoader;
import c.g.b.menu.ListUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.natcom.superapp.R;
import com.rd.PageIndicatorView;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.loyalty.ui.home.HomeKoreKliyanFragment;
import com.jalrolix.mocha.module.selfcare.TabSelfCareActivity;
import com.jalrolix.mocha.module.selfcare.adapter.BannerAdapter;
import com.jalrolix.mocha.module.selfcare.listener.BannerListener;
import com.jalrolix.mocha.module.selfcare.listener.IntHolder;
import com.jalrolix.mocha.module.selfcare.model.SCBanner;
import com.jalrolix.mocha.module.selfcare.model.SCBundle;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCSubAccountInfo;
import com.jalrolix.mocha.module.selfcare.network.restpaser.RestSCSubMainInfo;
import com.jalrolix.mocha.module.selfcare.network.restpaser.SubAccountInfo;
import com.jalrolix.mocha.module.selfcare.network.restpaser.SubMainInfo;
import com.jalrolix.mocha.module.selfcare.request.SelfCareApi;
import com.jalrolix.mocha.module.selfcare.util.SelfCareUtils;
import com.jalrolix.mocha.module.selfcare.widget.CskhActionSheet;
import com.jalrolix.mocha.module.selfcare.widget.EnhancedWrapContentViewPager;
import com.jalrolix.mocha.module.selfcare.widget.LoadingViewSC;
import com.jalrolix.mocha.ui.dialog.ConfirmNewDialog;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ButterKnife binds the annotated views in initViews, so the bound fields are usable only between
 * onCreateView and the unbind in onDestroyView.
 */
public class SCHomeFragment extends BaseKeengFragment implements SwipeRefreshLayout.OnRefreshListener, BannerListener {
    @BindView(R.id.viewpagerSliding)
    EnhancedWrapContentViewPager bannerViewPager;
    @BindView(R.id.pageIndicatorBannerView)
    PageIndicatorView pageIndicatorBannerView;
    @BindView(R.id.button_back)
    AppCompatImageView buttonBack;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.loading_view)
    LoadingViewSC loadingView;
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
    @BindView(R.id.txt_sim)
    TextView txtSim;
    @BindView(R.id.txt_pack_name)
    TextView txtPackName;
    @BindView(R.id.txt_main_acc)
    TextView txtMainAcc;
    @BindView(R.id.txt_pro_acc)
    TextView txtProAcc;
    @BindView(R.id.txt_data_volume)
    TextView txtDataVolume;
    @BindView(R.id.layout_data_package)
    LinearLayout layoutDataPackage;
    @BindView(R.id.layout_ishare)
    LinearLayout layoutIshare;
    @BindView(R.id.layout_data_plus)
    LinearLayout layoutDataPlus;
    @BindView(R.id.layout_gift_to_other)
    LinearLayout layoutGiftToOther;
    @BindView(R.id.layout_find_showroom)
    LinearLayout layoutFindShowroom;
    @BindView(R.id.layout_my_unitel)
    RelativeLayout layoutMyUnitel;
    @BindView(R.id.layout_data_credit)
    LinearLayout layoutDataCredit;
    @BindView(R.id.layout_banner)
    RelativeLayout layoutBanner;
    @BindView(R.id.view_data_pre_paid)
    LinearLayout viewDataPrePaid;
    @BindView(R.id.view_data_pos_paid)
    LinearLayout viewDataPosPaid;
    @BindView(R.id.layout_account_content)
    RelativeLayout layoutAccountContent;
    @BindView(R.id.layout_profile_avatar)
    RelativeLayout layoutProfileAvatar;
    @BindView(R.id.layout_top)
    LinearLayout layoutTop;
    @BindView(R.id.fabSupport)
    FloatingActionButton fabSupport;
    @BindView(R.id.logo_natcom)
    ImageView logoNatcom;
    /**
     * Set in initViews and used in onDestroyView, so onDestroyView relies on onCreateView having
     * run first.
     */
    Unbinder unbinder;
    private BannerAdapter bannerAdapter;
    /**
     * Holds the data package name from the latest successful account info response;
     * onDataPlusClick treats null or empty as no package registered.
     */
    private String dataPkgName = "";
    /**
     * Set to true only after a successful main info response, right after the account info request
     * is started.
     */
    private boolean dataLoaded;

    public static SCHomeFragment newInstance() {
        return new SCHomeFragment();
    }

    /**
     * Opens TabSelfCareActivity with type 2 and no data; taps on the profile avatar and the info
     * view reuse it.
     */
    @Override
    public void onBannerRefresh() {
        startTabSelfCareActivity(2, null);
    }

    /**
     * Needs bannerAdapter from initViews, and listBanner must not be null. For example, three
     * banners show the layout and set the indicator count to 3, while an empty list hides the
     * banner area. Nothing changes when layoutBanner is null.
     */
    public void showBanners(ArrayList<SCBanner> listBanner) {
        if (layoutBanner != null) {
            if (listBanner.size() > 0) {

                layoutBanner.setVisibility(View.VISIBLE);
                bannerAdapter.setBanners(listBanner);
                bannerAdapter.notifyDataSetChanged();
                pageIndicatorBannerView.setCount(listBanner.size());
                pageIndicatorBannerView.setViewPager(bannerViewPager);


            } else {
                layoutBanner.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Inside a ModuleActivity the screen always loads here. Elsewhere it loads only if the base
     * class reports it visible and ready. setUserVisibleHint repeats that check, so whichever
     * comes later starts the load.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof ModuleActivity) {
            reloadAll();
            return;
        }
        if (isVisibleAndReady()) {
            reloadAll();
        }
    }

    /**
     * Some of these ids, such as layout_gift, layout_xchange, layout_service and view_info, have
     * no bound field. ButterKnife still attaches the click to them by id.
     */
    @OnClick({R.id.button_back, R.id.layout_find_showroom, R.id.layout_data_package, R.id.layout_data_plus, R.id.layout_gift, R.id.layout_xchange, R.id.layout_service, R.id.layout_ishare, R.id.layout_gift_to_other, R.id.layout_profile_avatar, R.id.view_info, R.id.fabSupport})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_profile_avatar:
            case R.id.view_info:
                onBannerRefresh();
                break;
            case R.id.button_back:
                // In HomeActivity the back button is hidden by initViews, so this runs only when
                // the screen is hosted elsewhere.
                activity.onBackPressed();
                break;

            case R.id.layout_find_showroom:
                openShowroom();
                break;
            case R.id.layout_service:
                openService();
                break;
            // Same screen the data plus dialog's positive button opens: type 10 with an
            // SCBundle(0).
            case R.id.layout_data_package:
                openDataPackage();
                break;
            case R.id.layout_ishare:
                openIshare();
                break;
            case R.id.layout_gift_to_other:
                startTabSelfCareActivity(28, null);
                break;
            case R.id.layout_data_plus:
                onDataPlusClick();
                break;
            case R.id.layout_gift:
                // The loyalty home; layout_xchange sends type 31 to TabSelfCareActivity instead.
                activity.openLoyalty(activity, new HomeKoreKliyanFragment());
                break;
            case R.id.layout_xchange:
                startTabSelfCareActivity(31, null);
                break;
            case R.id.fabSupport:
                // A new action sheet is built for every tap on the support button.
                CskhActionSheet actionSheet = new CskhActionSheet(activity);
                actionSheet.show();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must bind the returned view here, before any response listener or event
        // handler touches the bound fields.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The three cancelled paths are the sub account info, sub main info and banner endpoints.
        // Cancelled Volley requests deliver no callback, so those listeners do not reach the
        // unbound views.
        unbinder.unbind();
        KeengRequestManager.getInstance().cancelPendingRequests("/ReengBackendBiz/selfcare/accounts/wsGetSubAccountInfo");
        KeengRequestManager.getInstance().cancelPendingRequests("/ReengBackendBiz/selfcare/accounts/wsGetSubMainInfo");
        KeengRequestManager.getInstance().cancelPendingRequests("/ReengBackendBiz/selfcare/accounts/wsGetBanner");
    }

    /**
     * Sticky delivery means an event posted while the fragment is stopped arrives when onStart
     * registers it. For example, value 3 posted while another screen is on top leads to one
     * reloadAccountData on return. Values 2, 3 and 4 reload account data only, not banners. Other
     * values are ignored. Each event is removed afterwards so the next registration does not
     * deliver it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntHolder event) {
        if (event != null) {
            if (event.getValue() == 2) {
                reloadAccountData();
            } else if (event.getValue() == 3) {
                reloadAccountData();
            } else if (event.getValue() == 4) {
                reloadAccountData();
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public void onRefresh() {
        // Triggered by the pull gesture. Each response listener calls stopRefresh, which ends the
        // spinner.
        isLoadingFlag = true;
        reloadAll();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events are handled only while the fragment
        // is started. The sticky subscription covers anything posted in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * First of two chained requests. On success it writes the returned name and avatar URL into
     * the account manager's UserInfo2, updates the name and avatar views and switches the prepaid
     * or postpaid layout. Only then does it start loadSubAccountInfo, so account info is never
     * fetched after a failed main info call.
     */
    private void loadSubMainInfo() {
        SelfCareApi api = new SelfCareApi(activity);
        api.getSubMainInfo(new Response.Listener<RestSCSubMainInfo>() {
            @Override
            public void onResponse(RestSCSubMainInfo rest) {
                stopRefresh();
                // Success needs error code "0" and non-null data. Any other response falls through
                // to the status check below.
                if (rest != null && "0".equals(rest.getErrorCode()) && rest.getData() != null) {
                    SubMainInfo mainInfo = rest.getData();

                    ApplicationController application = ApplicationController.getInstance();
                    UserInfo2 userInfo = application.getAccountManager().getUserInfo();
                    // The shared user info is changed in place, so the avatar loader on the next
                    // line reads the new avatar URL.
                    userInfo.setName(mainInfo.getName());
                    userInfo.setAvatarUrl(mainInfo.getAvatarUrl());

                    if (txtName != null) {
                        txtName.setText(mainInfo.getName());
                    }

                    AvatarLoader avatarLoader = application.getAvatarLoader();
                    avatarLoader.setHomeMenuAvatarWithFile(imvAvatar, tvContactAvatar, tvAvatarDefault, userInfo, null);

                    // Only subType 1 counts as prepaid. Any other value, for example 2, shows the
                    // postpaid view and hides layoutTop.
                    if (mainInfo.getSubType() == 1) {
                        // pre paid
                        viewDataPrePaid.setVisibility(View.VISIBLE);
                        viewDataPosPaid.setVisibility(View.GONE);
                        layoutTop.setVisibility(View.VISIBLE);
                    } else {
                        // pos paid
                        viewDataPrePaid.setVisibility(View.GONE);
                        viewDataPosPaid.setVisibility(View.VISIBLE);
                        layoutTop.setVisibility(View.GONE);
                    }

                    loadSubAccountInfo(); // load info when success
                    dataLoaded = true;
                } else {
                    // A 401 or 403 status in the parsed body shows the expired-session prompt. Its
                    // retry button calls requireLoginDefault, as set in initViews.
                    if (rest != null && (rest.getStatus() == 401 || rest.getStatus() == 403)) {
                        loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                    } else {
                        loadingView.showEmpty();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopRefresh();
                // A VolleyError without a network response, such as a timeout or a lost
                // connection, has no status code and gets the empty state.
                if (volleyError != null && volleyError.networkResponse != null) {
                    int responseCode = volleyError.networkResponse.statusCode;
                    if (responseCode == 401 || responseCode == 403) {
                        loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                    } else {
                        loadingView.showEmpty();
                    }
                } else {
                    loadingView.showEmpty();
                }
            }
        });
    }

    /**
     * Second request, run only after main info succeeds. Its success is the only place that calls
     * hideAll. The loading view therefore stays up until both requests have succeeded, and either
     * failure replaces it with the empty state or the login prompt.
     */
    private void loadSubAccountInfo() {
        SelfCareApi api = new SelfCareApi(activity);
        api.getSubAccountInfo(new Response.Listener<RestSCSubAccountInfo>() {
            @Override
            public void onResponse(RestSCSubAccountInfo rest) {
                stopRefresh();
                if (rest != null && "0".equals(rest.getErrorCode()) && rest.getData() != null) {
                    loadingView.hideAll();
                    SubAccountInfo accountInfo = rest.getData();
                    // Kept for onDataPlusClick, which passes this name to the data plus screen.
                    dataPkgName = accountInfo.getDataPkgName();

                    txtSim.setText(accountInfo.getName());
                    txtPackName.setText(accountInfo.getDataPkgName());
                    // The main balance is formatted through SelfCareUtils.formatMoneyPlain. The
                    // other fields are shown as returned.
                    txtMainAcc.setText(SelfCareUtils.formatMoneyPlain(accountInfo.getMainAcc().doubleValue()));
                    txtProAcc.setText(accountInfo.getProAcc());
                    txtDataVolume.setText(accountInfo.getDataVolume());

                } else {
                    if (rest != null && (rest.getStatus() == 401 || rest.getStatus() == 403)) {
                        loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                    } else {
                        loadingView.showEmpty();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopRefresh();
                if (volleyError != null && volleyError.networkResponse != null) {
                    int responseCode = volleyError.networkResponse.statusCode;
                    if (responseCode == 401 || responseCode == 403) {
                        loadingView.showLoginPrompt(activity.getString(R.string.sc_token_expire));
                    } else {
                        loadingView.showEmpty();
                    }
                } else {
                    loadingView.showEmpty();
                }
            }
        });
    }

    /**
     * Runs independently of the account requests and does not call stopRefresh. A null response,
     * null data or an error leaves the banner area as it was.
     */
    private void loadBanners() {
        SelfCareApi api = new SelfCareApi(activity);
        api.getBanner(restSCBanner -> {
            if (restSCBanner != null) {
                if (restSCBanner.getData() != null)
                    showBanners(restSCBanner.getData());
            }

        }, error -> {
        });
    }

    /**
     * Loads again each time the base class reports the fragment visible and ready, so a tab that
     * becomes visible refreshes itself.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleAndReady()) {
            reloadAll();
        }
    }

    /**
     * Without stored user info it returns before showing the loading view or sending any request.
     */
    private void reloadAll() {
        UserInfo2 info = ApplicationController.getInstance().getAccountManager().getUserInfo();
        if (info == null) return;
        // onRefresh sets isLoadingFlag before calling here, so a swipe refresh skips showLoading()
        // and relies on the refresh spinner.
        if (!isLoadingFlag) {
            loadingView.showLoading();
        }
        reloadAccountData();
        loadBanners();
    }

    /**
     * Shows the locally stored phone number and avatar at once, then replaces name and avatar when
     * main info returns. Sticky events use this without reloading banners.
     */
    private void reloadAccountData() {
        updateAccountInfo();
        loadSubMainInfo();
    }

    /**
     * With a package name, for example "X", it opens type 26 with "X" as data. Otherwise a confirm
     * dialog offers to open the data package screen, and either button dismisses it.
     */
    private void onDataPlusClick() {
        if (dataPkgName != null && !dataPkgName.isEmpty()) {
            startTabSelfCareActivity(26, dataPkgName);
        } else {
            ConfirmNewDialog dialog = new ConfirmNewDialog(getContext());
            // show() is called before the setters and before getWindow(), so the dialog exists
            // when its texts and window background are set.
            dialog.show();
            dialog.setTitle(getString(R.string.confirm));
            dialog.setMessage(getString(R.string.sc_check_register_data_package));
            dialog.setNegativeText(getString(R.string.close));
            dialog.setPositiveText(getString(R.string.yes));
            dialog.setButtonListener(new ConfirmNewDialog.ButtonListener() {
                @Override
                public void onPositiveClick() {
                    openDataPackage();
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }
            });

            // Makes the window background transparent behind the dialog's own layout.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public void openDataPackage() {
        // SCBundle is passed as data, so it has to be Serializable for the cast in
        // startTabSelfCareActivity.
        startTabSelfCareActivity(10, new SCBundle(0));
    }

    public void openIshare() {
        startTabSelfCareActivity(14, null);
    }

    public void openService() {
        startTabSelfCareActivity(30, null);
    }

    public void openShowroom() {
        startTabSelfCareActivity(6, null);
    }

    /**
     * The phone number comes from the account manager when user info exists. When isLoggedIn() is
     * false, the user info is refreshed and the avatar is loaded only if its URL is non-empty.
     * When isLoggedIn() is true, the default avatar drawable is shown.
     */
    public void updateAccountInfo() {
        ApplicationController application = ApplicationController.getInstance();

        AccountManager2 accountManager = application.getAccountManager();
        if (accountManager != null && accountManager.getUserInfo() != null) {
            txtPhoneNumber.setText(accountManager.getUserInfo().getPhoneNumber());
        }
        if (!application.getAccountManager().isLoggedIn()) {
            //show avatar
            UserInfo2 userInfo = application.getAccountManager().getUserInfo();
            if (userInfo != null) {
                userInfo.refreshInfo();
                if (!TextUtils.isEmpty(userInfo.getAvatarUrl())) {
                    application.getAvatarLoader().setHomeMenuAvatarWithFile(imvAvatar, tvContactAvatar, tvAvatarDefault,
                            userInfo, null);
                }
            }
        } else {
            //show avatar
            ImageBusiness.loadResourceImage(imvAvatar, R.drawable.ic_tab_home_avatar_default);
        }
    }

    /**
     * Binding must come first, because every step below uses bound fields.
     */
    private void initViews(View view) {
        unbinder = ButterKnife.bind(this, view);
        // super.swipeRefreshLayout is the base-class field. It gets the same view as this class's
        // swipeRefreshLayout, so stopRefresh() and this listener act on one widget.
        super.swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        if (super.swipeRefreshLayout != null) {
            super.swipeRefreshLayout.setOnRefreshListener(this);
        }
        // The two listeners split the error states: a tap on the error view reloads this screen,
        // and the retry button opens login.
        loadingView.setLoadingErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the error state reloads this screen only. The retry button, shown as
                // "sign in" with the expired-session prompt, opens login instead.
                reloadAll();
            }
        });
        loadingView.setBtnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.requireLoginDefault();
            }
        });

        // Hosted in HomeActivity the screen acts as a tab and shows the logo. Anywhere else it
        // shows a back button in its place.
        if (activity instanceof HomeActivity) {
            buttonBack.setVisibility(View.GONE);
            logoNatcom.setVisibility(View.VISIBLE);
        } else {
            buttonBack.setVisibility(View.VISIBLE);
            logoNatcom.setVisibility(View.GONE);
        }

        // The adapter reports selections back through onBannerSelected and onBannerRefresh. It
        // starts empty until showBanners fills it.
        bannerAdapter = new BannerAdapter(getContext());
        bannerAdapter.setListener(this);
        bannerViewPager.setAdapter(bannerAdapter);
        // The ViewPager keeps up to three banner pages on each side of the current one alive.
        bannerViewPager.setOffscreenPageLimit(3);
        pageIndicatorBannerView.setViewPager(bannerViewPager);
    }

    /**
     * Does nothing when the fragment has no activity. TYPE picks the target screen; examples from
     * this class are 2, 6, 10, 14, 26, 28, 30 and 31.
     */
    private void startTabSelfCareActivity(int type, Object data) {
        if (activity != null) {
            Intent intent = new Intent(activity, TabSelfCareActivity.class);
            intent.putExtra("TYPE", type);
            // data must be null or Serializable, otherwise this cast throws. Callers pass null, a
            // String or an SCBundle. TYPE selects which screen TabSelfCareActivity opens.
            intent.putExtra("DATA", (Serializable) data);
            activity.startActivity(intent);
        }
    }

    /**
     * A banner with neither a deep link nor an href, or a null banner, does nothing.
     */
    @Override
    public void onBannerSelected(SCBanner banner) {
        if (banner != null) {

            // a deep link takes priority over the plain link
            if (!TextUtils.isEmpty(banner.getDeepLink())) {
                DeepLinkHandler.getInstance().openLink(activity, banner.getDeepLink(), null, null);
            } else if (!TextUtils.isEmpty(banner.getHref())) {
                // The href opens through ListUtils.openLink with the application instance and
                // fixed extra arguments "0", two empty strings and false.
                ListUtils.openLink((ApplicationController) activity.getApplication(), activity, banner.getHref(), "0", "", "", false);
            }
        }
    }

    /**
     * Fixed tag string returned for the base class.
     */
    @Override
    public String createTag() {
        return "SCHomeFragment";
    }

    /**
     * Layout returned for the base class. It must contain every id bound above, because
     * ButterKnife fails at bind time when a required view is missing.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_home;
    }
}
