/*
 * Shows the account screen as a RecyclerView whose list, items, holds an AccountInfo row first
 * and, for accounts whose isViettel flag is set, a HeaderSection, a DataPlusSection and a
 * HotSection. loadData is the entry point. It fills accountInfo either locally from the account
 * manager or through MyViettelService.getAccountInfo, rebuilds items, then chains
 * loadDataPlusItems and loadHotItems. Their callbacks splice their sections into the same list and
 * call notifyDataSetChanged. Loads are started by lifecycle, the visibility hint, page visibility,
 * pull-to-refresh and the retry button, gated by the visibleToUser, viewCreated and dataLoaded
 * flags. Pay and cancel actions from the adapter pass through a confirm dialog before
 * submitPackageAction.
 */
package com.jalrolix.mocha.module.myviettel.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.selfcare.adapter.MyViettelAdapter;
import com.jalrolix.mocha.module.selfcare.listener.MyViettelListener;
import com.jalrolix.mocha.module.selfcare.model.AccountInfo;
import com.jalrolix.mocha.module.selfcare.model.DataPlusSection;
import com.jalrolix.mocha.module.selfcare.model.HeaderSection;
import com.jalrolix.mocha.module.selfcare.model.HotSection;
import com.jalrolix.mocha.module.selfcare.model.PackageItem;
import com.jalrolix.mocha.module.selfcare.api.MyViettelService;
import com.jalrolix.mocha.module.search.callback.KeyedCallback;
import com.jalrolix.mocha.module.myviettel.activity.TopUpActivity;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import app.tabvideo.listener.TabVideoListener;
import com.jalrolix.mocha.ui.view.HeaderFrameLayout;

import app.listener.ThrottledClickListener;
import app.tabvideo.listener.TabVideoEventDispatcher;
import home.ui.BaseFragment2;

import java.util.ArrayList;

public class MyViettelFragment extends BaseFragment2
        implements MyViettelListener, BaseFragment2.RetryListener, TabVideoListener {

    @BindView(R.id.bg_header)
    View bgHeader;
    @BindView(R.id.headerController)
    LinearLayout headerController;
    @BindView(R.id.headerTop)
    HeaderFrameLayout headerTop;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_top_up)
    ImageView ivTopUp;
    protected Unbinder unbinder;
    /**
     * Assigned in onActivityCreated; while it is null, loadData and the link click handlers return
     * without doing anything.
     */
    protected ApplicationController app;
    /**
     * Set in onAttach by casting the context, so hosting this fragment in any other activity type
     * throws ClassCastException.
     */
    protected BaseSlidingFragmentActivity activity;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Holds the last setUserVisibleHint value; one of the three inputs to shouldLoad.
     */
    protected boolean visibleToUser = false;
    @BindView(R.id.statusBarHeight)
    View statusBarHeight;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once an account result has been applied. It stops shouldLoad from starting more loads
     * and decides whether onPageStateVisible shows the loading view.
     */
    protected boolean dataLoaded = false;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * False between onCreateView and onActivityCreated and after onDestroy, so visibility hints
     * that arrive before setupViews has run do not start loadData.
     */
    protected boolean viewCreated = false;
    private MyViettelAdapter adapter;
    private TabVideoEventDispatcher observer;
    private MyViettelService dataService;

    private AccountInfo accountInfo;
    private HeaderSection accountSection;
    private DataPlusSection dataPlusSection;
    private HotSection hotSection;
    /**
     * Rows for the adapter. After a full rebuild position 0 holds accountInfo; the data-plus
     * section is inserted at index 1 and the hot section appended at the end.
     */
    private ArrayList<Object> items;

    @BindView(R.id.empty_layout)
    View viewEmpty;

    public MyViettelFragment() {
    }

    /**
     * Fetches the "HOT" package list and replaces hotSection with it. Without network or with a
     * finishing host it does nothing, so hotSection keeps its last value. The old section is taken
     * out of items before the field is reassigned, so a reload cannot leave two hot rows; an empty
     * or failed result leaves hotSection null.
     */
    private void loadHotItems() {
        if (activity != null && !activity.isFinishing()) {
            if (!NetworkUtils.isConnected(activity)) {
                return;
            }
            getDataService().getPackages("HOT", new KeyedCallback<ArrayList<PackageItem>>() {
                @Override
                public void onKeyedResult(String requestId, ArrayList<PackageItem> data) throws Exception {
                    if (hotSection != null && items != null) {
                        items.remove(hotSection);
                    }
                    hotSection = null;
                    if (ListUtils.isNotEmpty(data)) {
                        hotSection = new HotSection();
                        hotSection.setItems(data);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    if (hotSection != null && items != null) {
                        items.remove(hotSection);
                    }
                    hotSection = null;
                }

                @Override
                public void onComplete() {
                    // Appends only for an isViettel account and a non-empty list, that is after
                    // loadData has put accountInfo back; if items was empty at this moment,
                    // hotSection stays set and the next loadData rebuild appends it.
                    if (accountInfo != null && accountInfo.isViettel()
                            && ListUtils.isNotEmpty(items) && hotSection != null)
                        items.add(hotSection);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The flag only controls showLoadingView in the remote branch; anonymous sessions and a null
     * app load nothing. When the account manager's isViettel is false the row is built locally
     * with no request: items becomes just that AccountInfo, the three sections are dropped and
     * top-up is hidden.
     */
    private void loadData(boolean loadData) {
        if (app == null || app.getAccountManager().isAnonymousLogin()) {
            return;
        }
        if (!app.getAccountManager().isViettel()) {
            accountInfo = new AccountInfo();
            accountInfo.setViettel(false);
            accountInfo.setPhoneNumber(app.getAccountManager().getPhoneNumber());
            accountInfo.setDisplayName(app.getAccountManager().getDisplayName());
            stopRefreshing();
            dataLoaded = true;
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            items.add(accountInfo);
            if (ivTopUp != null) {
                ivTopUp.setVisibility(View.GONE);
            }
            dataPlusSection = null;
            accountSection = null;
            hotSection = null;
            if (adapter != null)
                adapter.notifyDataSetChanged();
            showContent();
        } else {
            if (loadData) {
                showLoadingView();
            }
            // accountInfo is not reset before the request, so if onKeyedResult is not called the
            // previous value is rebuilt into the list below.
            getDataService().getAccountInfo(new KeyedCallback<AccountInfo>() {
                @Override
                public void onKeyedResult(String requestId, AccountInfo data) throws Exception {
                    accountInfo = data;
                }

                @Override
                public void onComplete() {
                    //stop loading
                    stopRefreshing();
                    dataLoaded = true;
                    if (items == null) {
                        items = new ArrayList<>();
                    } else {
                        items.clear();
                    }
                    //have error
                    if (accountInfo == null) {
                        dataPlusSection = null;
                        accountSection = null;
                        hotSection = null;
                        // With accountInfo null and no network, the list is left empty and the
                        // empty state is shown. With network the code falls through and shows a
                        // placeholder account built from the account manager.
                        if (!NetworkUtils.isConnected(activity)) {
                            if (ivTopUp != null) {
                                ivTopUp.setVisibility(View.GONE);
                            }
                            showEmptyState(activity.getString(R.string.no_connectivity_check_again));
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            return;
                        }
                    }

                    showContent();
                    //update account info
                    if (accountInfo == null) {
                        accountInfo = new AccountInfo();
                    }

                    // The account manager's flag, phone number and display name overwrite what the
                    // server returned, so the isViettel check below follows local account state.
                    if (app != null && app.getAccountManager() != null) {
                        accountInfo.setViettel(app.getAccountManager().isViettel());
                        accountInfo.setPhoneNumber(app.getAccountManager().getPhoneNumber());
                        accountInfo.setDisplayName(app.getAccountManager().getDisplayName());
                    }
                    items.add(accountInfo);
                    if (accountInfo.isViettel()) {
                        if (accountSection == null) {
                            accountSection = new HeaderSection();
                        }
                        items.add(accountSection);
                        // Example: after the header row items is [accountInfo, accountSection];
                        // inserting dataPlusSection at 1 and then appending hotSection gives
                        // [accountInfo, dataPlusSection, accountSection, hotSection], the same
                        // order the section loaders produce.
                        if (dataPlusSection != null) {
                            dataPlusSection.setHasDataPackages(ListUtils.isNotEmpty(accountInfo.getDataPackages()));
                            items.add(1, dataPlusSection);
                        }
                        if (hotSection != null) {
                            items.add(hotSection);
                        }
                        if (ivTopUp != null) {
                            ivTopUp.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (ivTopUp != null) {
                            ivTopUp.setVisibility(View.GONE);
                        }
                        dataPlusSection = null;
                        accountSection = null;
                        hotSection = null;
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    //load data
                    if (accountInfo.isViettel()) {
                        // Both fetches start after the list is rebuilt, because their onComplete
                        // handlers insert only into a non-empty items.
                        loadDataPlusItems();
                        loadHotItems();
                    }
                }

                @Override
                public void onError(String errorMsg) {

                }
            });
        }
    }

    /**
     * The arguments Bundle is empty, and nothing in this class reads it.
     */
    public static MyViettelFragment newInstance() {
        Bundle args = new Bundle();
        MyViettelFragment fragment = new MyViettelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created on first use and reused by every later request of this fragment.
     */
    private MyViettelService getDataService() {
        if (dataService == null) {
            dataService = new MyViettelService();
        }
        return dataService;
    }

    /**
     * Same pattern as loadHotItems for the "DATAPLUS" list: the old section is removed from items
     * before the field is reassigned, and an empty or failed result clears it.
     */
    private void loadDataPlusItems() {
        if (activity != null && !activity.isFinishing()) {
            if (!NetworkUtils.isConnected(activity)) {
                return;
            }
            getDataService().getPackages("DATAPLUS", new KeyedCallback<ArrayList<PackageItem>>() {
                @Override
                public void onKeyedResult(String requestId, ArrayList<PackageItem> data) throws Exception {
                    if (dataPlusSection != null && items != null) {
                        items.remove(dataPlusSection);
                    }
                    dataPlusSection = null;
                    if (ListUtils.isNotEmpty(data)) {
                        dataPlusSection = new DataPlusSection();
                        dataPlusSection.setItems(data);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    if (dataPlusSection != null && items != null) {
                        items.remove(dataPlusSection);
                    }
                    dataPlusSection = null;
                }

                @Override
                public void onComplete() {
                    if (accountInfo != null
                            && accountInfo.isViettel() && ListUtils.isNotEmpty(items)
                            && dataPlusSection != null) {
                        // hasDataPackages is recomputed from the current accountInfo each time.
                        // ListUtils.isNotEmpty guarantees a size of at least 1, so index 1 is in
                        // range: the section lands right after the account row, or at the end when
                        // the list has one row.
                        dataPlusSection.setHasDataPackages(ListUtils.isNotEmpty(accountInfo.getDataPackages()));
                        items.add(1, dataPlusSection);
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onChargingHistoryClick() {
        if (app == null)
            return;
        // The link comes from server config; an empty value or "-" means no link, and the click is
        // ignored.
        String url = app.getServerConfig().getConfig("myviettel.link.charging.history");
        if (!TextUtils.isEmpty(url) && !"-".equals(url)) {
            DeepLinkHandler.getInstance().openLink(activity, url, null, null);
        }
    }

    @Override
    public void onTopUpClick() {
        if (activity != null && !activity.isFinishing()) {
            startActivity(new Intent(activity, TopUpActivity.class));
        }
    }

    /**
     * Skipped when an account is already loaded or there is no network. The argument is true only
     * in ModuleActivity or when shouldLoad holds; otherwise the load runs without the loading
     * view.
     */
    @Override
    public void onFirstVisible() {
        if (accountInfo != null) {
            return;
        }
        if (activity == null || !NetworkUtils.isConnected(activity)) {
            return;
        }
        if (activity instanceof ModuleActivity || shouldLoad()) {
            loadData(true);
        } else {
            loadData(false);
        }
    }

    @Override
    public void onPageStateVisible(boolean visible, int position) {
        super.onPageStateVisible(visible, position);
        // Each time the page is shown again it reloads. The loading view is shown only until the
        // first load has finished. Later reloads are quiet.
        if (visible) loadData(!dataLoaded);
    }

    @Override
    public void onSwitchToViettelClick() {
        if (app == null)
            return;
        // Same config rule as the charging history link.
        String url = app.getServerConfig().getConfig("myviettel.link.switch.to.viettel");
        if (!TextUtils.isEmpty(url) && !"-".equals(url)) {
            DeepLinkHandler.getInstance().openLink(activity, url, null, null);
        }
    }

    @Override
    public void onViettelPlusClick() {
        if (app == null)
            return;
        String url = app.getServerConfig().getConfig("myviettel.link.viettel.plus");
        if (!TextUtils.isEmpty(url) && !"-".equals(url)) {
            DeepLinkHandler.getInstance().openLink(activity, url, null, null);
        }
    }

    @Override
    public void onShopClick() {
        if (app == null)
            return;
        String url = app.getServerConfig().getConfig("myviettel.link.shop");
        if (!TextUtils.isEmpty(url) && !"-".equals(url)) {
            DeepLinkHandler.getInstance().openLink(activity, url, null, null);
        }
    }

    /**
     * Runs after onCreateView. app must be set before setupViews, which reads colors from it, and
     * before loadData, which returns while app is null.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log("MyViettelFragment", "onActivityCreated visible: " + visibleToUser + " -------------------------");
        viewCreated = true;
        app = (ApplicationController) activity.getApplication();
        setupViews();
        // In ModuleActivity the data loads at once; elsewhere it waits for a visibility callback
        // unless shouldLoad already holds.
        if (activity instanceof ModuleActivity || shouldLoad()) {
            loadData(true);
        }
        // The listener registered here is removed in onDestroyView.
        observer = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (null != observer) {
            observer.addListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getScreenName() {
        return "MyViettel";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseSlidingFragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_viettel, container, false);
        unbinder = ButterKnife.bind(this, v);
        // Reset so shouldLoad stays false until onActivityCreated has set up the adapter.
        viewCreated = false;
        initBaseView(inflater, container, v);
        setupEmptyView(viewEmpty, this);
        return v;
    }

    @Override
    public void onDestroy() {
        viewCreated = false;
        Logger.log("MyViettelFragment", "onDestroy ------------------------------");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (null != observer) {
            observer.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.log("MyViettelFragment", "onPause ------------------------------");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("MyViettelFragment", "onResume isVisible: " + visibleToUser + " -------");
    }

    /**
     * Retry from the empty view always shows the loading view.
     */
    @Override
    public void onRetryClick() {
        loadData(true);
    }

    /**
     * Starts a load only when the page becomes visible with the view ready and no data loaded yet;
     * once dataLoaded is set, later hints do nothing here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        Logger.log("MyViettelFragment", "setUserVisibleHint " + isVisibleToUser);
        if (shouldLoad()) {
            loadData(true);
        }
    }

    /**
     * Example: a true hint before onActivityCreated gives false because viewCreated is false;
     * onActivityCreated then checks shouldLoad itself and starts the load.
     */
    public boolean shouldLoad() {
        return visibleToUser && viewCreated && !dataLoaded;
    }

    /**
     * Called from both branches of loadData, so a pull-to-refresh spinner stops once a result has
     * been applied.
     */
    public void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * Needs app and activity to be set. items is created here if missing, so loadData, which
     * allocates a list only when items is null, clears and refills this one.
     */
    protected void setupViews() {
        if (items == null) {
            items = new ArrayList<>();
        }
        adapter = new MyViettelAdapter(activity);
        adapter.setListener(this);
        adapter.setItems(items);
        BaseRecyclerAdapter
                .setupRecyclerView(activity, recyclerView, null, adapter, false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastPosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first row is fully visible (position
                // 0), so an upward swipe further down the list scrolls instead of refreshing.
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(pos == lastPosition && lastPosition == 0);
                    }
                }
            }
        });
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh reloads without the loading view; the spinner shows progress until
                    // stopRefreshing ends it.
                    loadData(false);
                }
            });
        }
        ivBack.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (activity != null && !activity.isFinishing()) {
                    activity.onBackPressed();
                }
            }
        });

        // Hidden until loadData knows the account's isViettel flag.
        ivTopUp.setVisibility(View.GONE);
        ivTopUp.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onTopUpClick();
            }
        });

        // Inside HomeActivity the header stays and is only styled; in other hosts the back button
        // is shown and the top header hidden.
        if (activity instanceof HomeActivity) {
            tvTitle.setAllCaps(true);
            tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
            tvTitle.setTextColor(ContextCompat.getColor(app, R.color.videoColorAccent));
            ImageViewCompat.setImageTintList(ivTopUp, ColorStateList
                    .valueOf(ContextCompat.getColor(app, R.color.white)));
        } else {
            ivBack.setVisibility(View.VISIBLE);
            headerTop.setVisibility(View.GONE);
            tvTitle.setPadding(0, 0, 0, 0);
            tvTitle.setAllCaps(false);
            tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
            tvTitle.setTextColor(ContextCompat.getColor(app, R.color.text_ab_title));
            headerController.setBackgroundColor(ContextCompat.getColor(app, R.color.white));
            ImageViewCompat.setImageTintList(ivTopUp, ColorStateList
                    .valueOf(ContextCompat.getColor(app, R.color.bg_ab_icon)));
        }
    }

    /**
     * Pay and cancel both use this dialog. The message, button label, package code and action type
     * all come from the item, so the same request serves either action.
     */
    private void showConfirmDialog(PackageItem item) {
        if (activity == null || activity.isFinishing() || item == null) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity, true);
        dialog.setTitle(null);
        dialog.setMessage(item.getConfirmMessage());
        dialog.setNegativeText(activity.getString(R.string.cancel));
        dialog.setPositiveText(item.getConfirmLabel());
        dialog.setPositiveListener(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object o) {
                if (activity == null || activity.isFinishing() || item == null) {
                    return;
                }
                // A loading dialog covers the request. Both result and error dismiss it and show a
                // toast, after checking the host again because it may have finished in the
                // meantime.
                activity.showLoadingWithRes("", R.string.processing);
                getDataService().submitPackageAction(item.getPackageCode(), item.getActionType(), new KeyedCallback<Object>() {
                    @Override
                    public void onKeyedResult(String requestId, Object data) throws Exception {
                        if (activity != null && !activity.isFinishing()) {
                            activity.dismissLoadingDialog();
                            activity.showToast(requestId);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        if (activity != null && !activity.isFinishing()) {
                            activity.dismissLoadingDialog();
                            activity.showToast(errorMsg);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });

            }
        });
        dialog.show();
    }

    /**
     * Selecting a row or opening its detail does nothing in this fragment.
     */
    @Override
    public void onItemSelected(PackageItem item) {
    }

    @Override
    public void onItemDetailClick(PackageItem item) {
    }

    @Override
    public void onPayClick(PackageItem item) {
        showConfirmDialog(item);
    }

    @Override
    public void onCancelClick(PackageItem item) {
        showConfirmDialog(item);
    }
}
