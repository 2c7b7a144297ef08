/*
 * Shows a paged list of nearby strangers, gated on location permission and location services.
 * onAttach caches the app singletons, and initViews finds the views. Once app data is ready,
 * either at once or later through onLoadDataComplete, the fragment requests coarse location;
 * checkLocationService then either shows a location dialog or calls loadData. Every list request
 * goes to StrangerManager with this fragment as its listener, and each callback replaces the
 * strangers field and pushes it into NearYouAdapter. That adapter is wrapped in a
 * HeaderFooterAdapter whose header is the filter row and whose footer is the load-more spinner. A
 * denied permission, or returning from location settings with the network provider still off, sets
 * needFinish, and the next onResume then finishes the activity.
 */
package com.jalrolix.mocha.fragment.musickeeng;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.StrangerMusicManager;
import app.listener.LoadDataListener;
import app.listener.OnViewObjectListener;
import c.g.b.menu.Logger;

import c.g.b.menu.ListUtils;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.adapter.NearYouAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.fragment.contact.StrangerProfileFragment;
import com.jalrolix.mocha.fragment.setting.BaseSettingFragment;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.LocationHelper;
import com.jalrolix.mocha.helper.PermissionUtils;
import com.jalrolix.mocha.helper.StrangerHelper;
import com.jalrolix.mocha.helper.stranger.StrangerManager;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.SwipyRefresh.RefreshDirection;
import com.jalrolix.mocha.ui.SwipyRefresh.SwipyRefreshLayout;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;
import com.jalrolix.mocha.ui.view.load_more.LoadMoreHelper;
import com.jalrolix.mocha.v5.widget.SpacingItemDecoration;

import java.util.ArrayList;

public class NearYouFragment extends BaseSettingFragment implements StrangerManager.StrangerDataListener, SwipyRefreshLayout.OnRefreshListener,
    NearYouAdapter.OnStrangerClickListener, OnViewObjectListener, LoadDataListener,
    PermissionUtils.RequestResultListener, View.OnClickListener, StrangerHelper.FilterChangeListener {
    private static String TAG2 = NearYouFragment.class.getSimpleName();

    /* Khởi tạo biến khai báo*/
    BaseSlidingFragmentActivity activity2;
    private StrangerManager strangerManager;
    private ApplicationController appController;
    private Resources resources;
    /**
     * Cleared by loadData and set by every refresh response, including error responses routed
     * through onLoadError; the scroll listener schedules paging only while it is true.
     */
    private boolean hasMore = false;
    /**
     * Keeps the scroll listener from scheduling a second page while one is pending; it is set
     * there and cleared by hideLoadMore.
     */
    private boolean loadingMore = false;
    /**
     * When true, the next onResume finishes the host activity instead of checking location.
     */
    private boolean needFinish = false;
    /**
     * Set at the end of every checkLocationService run, so onResume starts that check only if it
     * has not run yet.
     */
    private boolean permissionRequested = false;
    private RecyclerView recyclerView;
    private AppCompatImageView ivFilter, ivRefresh;
    private AppCompatTextView filterText;
    private SwipyRefreshLayout swipyRefresh;
    private ProgressLoading loadingProgress;
    private TextView emptyNote;
    /**
     * Reassigned as a whole by each manager callback and handed to the adapter by refreshAdapter;
     * its last entry's id is the paging cursor that loadMore uses.
     */
    private ArrayList<StrangerInfo> strangers;
    private NearYouAdapter adapter;
    private Handler handler;
    private LinearLayoutManager layoutManager;
    /**
     * Written on every scroll event and read straight after, in the same callback, to decide
     * header pinning and paging.
     */
    private int firstVisiblePos;
    private int lastVisiblePos;
    private int itemCount;
    private HeaderFooterAdapter wrapperAdapter;
    private View footerView;
    private LinearLayout loadMoreLayout;
    /**
     * Set by onFilterChanged; setUserVisibleHint consumes it to reload once the page becomes
     * visible.
     */
    private boolean needRefreshOnVisible;
    private StrangerHelper filterHelper;
    private View appBar;
    private AppCompatTextView toolbarTitle;
    private AppCompatImageView backToolbar;
    /**
     * Stays null unless the fragment is attached to a SettingActivity.
     */
    private StrangerProfileFragment.ProfileListener settingListener;
    /**
     * filterView is the header row inside the list, while filterLayout is a second copy in the
     * fragment layout that is pinned on top when the header scrolls away. Both copies get the same
     * text and click handling.
     */
    private View filterView;
    private AppCompatTextView filterTextTop;
    private View filterLayout;
    private AppCompatImageView ivFilterTop, ivRefreshTop;
    private View progressLayout;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_near_you;
    }

    @Override
    protected void initViews(View view) {
        // onDestroyView sets this to null, and posts made through it are skipped from then on.
        handler = new Handler();
        findViews(view);
        // If data is not ready yet, onLoadDataComplete starts the permission request later
        // instead.
        if (appController.isDataReady()) {
            requestLocationPermission();
        }
        // Must run after findViews, because it writes to both filter text views.
        updateFilterText();
        // These registrations are undone in onDestroyView.
        ListenerManager.getInstance().addLoadDataListener(NearYouFragment.this);
        addScrollListener();
        filterHelper.addListener(this);
    }

    /* Xin quyên vị trí*/
    private void requestLocationPermission() {
        if (!hasLocationPermission()) {
            // The result arrives in onRequestPermissionsResult through this listener, and onDetach
            // clears it again.
            PermissionUtils.setRequestResultListener(this);
            // Request code 2 must match the check in onRequestPermissionsResult.
            PermissionUtils.requestSinglePermission(activity2, Manifest.permission.ACCESS_COARSE_LOCATION, 2);
        } else {
            checkLocationService();
        }
    }

    /**
     * True only when PermissionUtils reports neither coarse nor fine location as denied.
     */
    private boolean hasLocationPermission() {
        return !(PermissionUtils.isPermissionDenied(activity2, Manifest.permission.ACCESS_COARSE_LOCATION)
            || PermissionUtils.isPermissionDenied(activity2, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * ánh xạ view
     *
     * @param view
     */
    private void findViews(View view) {
        appBar = view.findViewById(R.id.layoutAppbar);
        // The toolbar is set up only when newInstance(true) was used. Otherwise toolbarTitle and
        // backToolbar stay null.
        if (getArguments() != null && getArguments().getBoolean("is_show_toolbar", false)) {
            appBar.setVisibility(View.VISIBLE);
            toolbarTitle = (AppCompatTextView) appBar.findViewById(R.id.txtTitleToolbar);
            toolbarTitle.setText(R.string.nearby_friends);
            backToolbar = (AppCompatImageView) appBar.findViewById(R.id.icBackToolbar);
            backToolbar.setOnClickListener(v -> getActivity().onBackPressed());
        }
        LayoutInflater inflater = LayoutInflater.from(activity2);
        // The filter row is inflated unattached because setupRecyclerView adds it as the list
        // header.
        filterView = inflater.inflate(R.layout.layout_filter_stranger_v5, (ViewGroup) view, false);
        filterText = (AppCompatTextView) filterView.findViewById(R.id.tvFilter);
        ivFilter = (AppCompatImageView) filterView.findViewById(R.id.ivFilter);
        ivRefresh = (AppCompatImageView) filterView.findViewById(R.id.ivRefresh);

        swipyRefresh = (SwipyRefreshLayout) view.findViewById(R.id.stranger_music_swipy_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.stranger_music_recycleview);
        loadingProgress = (ProgressLoading) view.findViewById(R.id.stranger_music_loading_progressbar);
        progressLayout = view.findViewById(R.id.layout_progress_music);
        // Stays visible until the first data response or error hides it.
        progressLayout.setVisibility(View.VISIBLE);
        emptyNote = (TextView) view.findViewById(R.id.stranger_music_note_text);
        // The footer holds the load-more spinner, which stays hidden until the scroll listener
        // shows it.
        footerView = getLayoutInflater().inflate(R.layout.item_onmedia_loading_footer, (ViewGroup) view, false);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.layout_loadmore);
        loadMoreLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        emptyNote.setVisibility(View.GONE);

        // The pinned copy uses the same view ids as the header copy, so one onClick branch serves
        // both.
        filterLayout = view.findViewById(R.id.layoutFilter);
        filterTextTop = (AppCompatTextView) filterLayout.findViewById(R.id.tvFilter);
        ivFilterTop = (AppCompatImageView) filterLayout.findViewById(R.id.ivFilter);
        ivRefreshTop = (AppCompatImageView) filterLayout.findViewById(R.id.ivRefresh);

        ivFilterTop.setOnClickListener(this);
        ivFilter.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivRefreshTop.setOnClickListener(this);
    }


    /**
     * Runs when no adapter exists yet, either from refreshAdapter or from loadData when the cache
     * already has entries.
     */
    private void setupRecyclerView() {
        if (strangers == null) strangers = new ArrayList<>();
        layoutManager = new LinearLayoutManager(activity2, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        adapter = new NearYouAdapter(activity2, strangers, this);
        // The stranger adapter is wrapped so the header and footer can sit around its rows; data
        // change notifications therefore go through wrapperAdapter.
        wrapperAdapter = new HeaderFooterAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Adds 15 dp of spacing between items.
        recyclerView.addItemDecoration(new SpacingItemDecoration(ListUtils.dpToPx(15f), 1));
        recyclerView.setAdapter(wrapperAdapter);
        LoadMoreHelper.addHeaderView(recyclerView, filterView);
        LoadMoreHelper.addFooterView(recyclerView, footerView);
        updateEmptyView();
    }

    /**
     * load list khi khởi tạo*/
    private void loadData() {
        // Paging stays off until a refresh response arrives.
        hasMore = false;
        // Cached strangers are shown at once when there are any; otherwise the spinner stays up
        // until the response arrives.
        strangers = strangerManager.getCachedStrangers();
        if (strangers == null || strangers.isEmpty()) {
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            setupRecyclerView();
        }
        // Requests the first page with the cursor "-1", the same cursor refreshList and
        // refreshByButton use. loadMore instead passes the last stranger's id. The result comes
        // back to this fragment's listener methods.
        strangerManager.requestStrangers("-1", true, false, this);
    }

    private void refreshAdapter() {
        if (adapter == null) {
            setupRecyclerView();
        } else {
            // A null response is swapped for an empty list, so the adapter and updateEmptyView
            // always get a list.
            if (strangers == null) strangers = new ArrayList<>();
            adapter.setData(strangers);
            wrapperAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    /* Check dịch vụ vị trí*/
    private void checkLocationService() {
        // With the remote feature on, the fragment asks to enable location only when no provider
        // is on and no saved location exists. It shows the improvement dialog when the network
        // provider is off and there is no saved location, and loads otherwise. Each dialog gets
        // this fragment as its listener, and onViewItemAction handles the settings and Play Store
        // actions.
        if (LocationHelper.getInstance(appController).isRemoteFeatureEnabled()) {
            if (!LocationHelper.getInstance(appController).isAnyProviderEnabled() && !LocationHelper.getInstance(appController).hasSavedLocation()) {
                LocationHelper.getInstance(appController).showEnableLocationDialog(activity2, this);
            } else if (!LocationHelper.getInstance(appController).isNetworkEnabled() && !LocationHelper.getInstance(appController).hasSavedLocation()) {
                LocationHelper.getInstance(appController).showLocationImprovementDialog(activity2, this);
            } else {
                loadData();
            }
        } else {
            LocationHelper.getInstance(appController).showInstallPlayServicesDialog(activity2, this);
        }
        // Set even when a dialog was shown instead of loading data, so onResume does not repeat
        // the check; the later reload comes from onActivityResult or a manual refresh.
        permissionRequested = true;
    }

    /* Refresh list khí change filter*/
    final void refreshList() {
        // Unlike refreshByButton, this does not skip when a refresh is already running; it shows
        // the indicator first and then requests the first page.
        swipyRefresh.setRefreshing(true);
        strangerManager.requestStrangers("-1", true, false, this);
    }

    /**
     * Resetting loadingMore lets the scroll listener schedule the next page.
     */
    private void hideLoadMore() {
        loadMoreLayout.setVisibility(View.GONE);
        loadingMore = false;
    }

    /**
     * add sroll listener ỏ  list
     */
    private void addScrollListener() {
        // Swipe gestures from either end are sent to onRefresh.
        swipyRefresh.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(appController.createListScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.info(TAG2, "onScrollStateChanged " + newState);
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // layoutManager is null until setupRecyclerView has run.
                if (layoutManager == null) return;
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                itemCount = layoutManager.getItemCount();
                // Position 0 is the filter header. Once the header scrolls off, the pinned
                // filterLayout slides in, and when the header comes back into view the pinned copy
                // is hidden without animation.
                if (firstVisiblePos > 0) {
                    if (filterLayout.getVisibility() == View.GONE) {
                        Animation animation = AnimationUtils.loadAnimation(appController,
                            R.anim.slide_down);
                        filterLayout.startAnimation(animation);
                        filterLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        filterLayout.setVisibility(View.GONE);
                    }
                }
                if (hasMore) {
                    // For example, with itemCount 30 (rows plus header and footer), paging
                    // triggers once the last visible position reaches 22, and only if the view has
                    // scrolled past the first row.
                    boolean isLoadMore = lastVisiblePos >= itemCount - 8 && firstVisiblePos > 0;
                    if (!loadingMore && isLoadMore) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        loadingMore = true;
                        // loadMore runs 1200 ms later through loadMoreHandler, and checking for a
                        // pending message 100 keeps at most one such message queued.
                        if (!loadMoreHandler.hasMessages(100)) {
                            loadMoreHandler.sendEmptyMessageDelayed(100, 1200);
                        }
                    }
                }
            }
        }));
    }

    private void showFilterDialog() {
        FilterFragment fragment = FilterFragment.newInstanceAround(true);
        // Both choices refresh the filter text first. With around true, the stranger history is
        // deleted and DeleteStrangerCallback reloads on success; otherwise the list reloads
        // straight away.
        fragment.setListener(around -> {
            updateFilterText();
            if (around) {
                // The dialog is closed by the callback's failure path, or by onRefreshDataResponse
                // or onResponseError after the reload.
                activity2.showLoadingWithRes(null, R.string.waiting);
                appController.getStrangerMusicManager().deleteStrangerHistory(new DeleteStrangerCallback(this), true);
            } else {
                refreshList();
            }
        });
        fragment.show(getChildFragmentManager(), "");
    }

    /**
     * Refresh view empity khi refresh dữ liệu
     */
    private void updateEmptyView() {
        // With an empty list and the initial spinner still visible, the note stays hidden.
        // Callbacks hide the spinner before calling this, so an empty response shows the note and
        // leaves the spinner INVISIBLE.
        if (loadingProgress == null) {
            emptyNote.setVisibility(View.GONE);
        } else if (strangers == null || strangers.isEmpty()) {
            if (loadingProgress.getVisibility() == View.VISIBLE) {
                emptyNote.setVisibility(View.GONE);
            } else {
                loadingProgress.setVisibility(View.INVISIBLE);
                emptyNote.setVisibility(View.VISIBLE);
                emptyNote.setText(resources.getString(R.string.around_empty));
            }
        } else {
            emptyNote.setVisibility(View.GONE);
        }
    }

    /**
     * Show loading khi request list
     *
     */
    final void refreshByButton() {
        // Returns early before views or managers exist, and while a refresh is running. The
        // running-refresh case includes the call DeleteStrangerCallback makes right after
        // refreshList.
        if (strangerManager == null || swipyRefresh == null || swipyRefresh.isRefreshing()) {
            return;
        }
        swipyRefresh.setRefreshing(true);
        // Differs from refreshList only in passing false as the second argument.
        strangerManager.requestStrangers("-1", false, false, this);
    }

    private void updateFilterText() {
        // The same text goes to both the header copy and the pinned copy.
        String text = filterHelper.getFilterText(true);
        filterTextTop.setText(text);
        filterText.setText(text);
    }

    @Override
    public void onFilterChanged() {
        // A filter change can arrive while the page is hidden, so the reload waits for
        // setUserVisibleHint; the text is updated only while a view exists.
        needRefreshOnVisible = true;
        if (getView() != null) {
            updateFilterText();
        }
    }

    @Override
    public void onLoadDataComplete() {
        // handler is null after onDestroyView, so a late data-ready event does nothing. Otherwise
        // the permission request is posted to the handler's thread.
        if (handler == null) return;
        handler.post(() -> requestLocationPermission());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(TAG2, "onActivityResult");
        // returned from the location source settings screen
        if (requestCode == 1019) {
            // Only the network provider is checked; if it is still off, the fragment finishes on
            // the next onResume.
            if (LocationHelper.getInstance(appController).isNetworkEnabled()) {
                if (handler != null) handler.post(() -> loadData());
            } else {
                needFinish = true;
                Logger.info(TAG2, "onRequestActivityResult: " + LocationHelper.getInstance(appController).isGpsAndNetworkEnabled());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a BaseSlidingFragmentActivity, or this cast throws. The fields are
        // cached before super runs.
        activity2 = (BaseSlidingFragmentActivity) activity;
        appController = (ApplicationController) activity2.getApplicationContext();
        strangerManager = StrangerManager.getInstance(appController);
        resources = activity2.getResources();
        filterHelper = StrangerHelper.getInstance(appController);
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Both the header and pinned filter rows reach these branches, because their icons share
        // ids.
        if (v.getId() == R.id.ivFilter) {
            showFilterDialog();
        } else if (v.getId() == R.id.ivRefresh) {
            refreshByButton();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(TAG2, "onConfigurationChanged");
        // Open dialogs are dismissed and the rows are rebound for the new configuration.
        DialogHelper.getInstance().dismissDialogs();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        Logger.info(TAG2, "onDestroyView");
        // Clearing handler makes onDataReady and onRequestPermissionsResult stop acting once the view is
        // gone.
        handler = null;
        // Undoes the registrations made in initViews.
        ListenerManager.getInstance().removeLoadDataListener(NearYouFragment.this);
        if (filterHelper != null) filterHelper.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.info(TAG2, "onDetach");
        // The permission listener outlives the view and is cleared only on detach.
        PermissionUtils.clearRequestResultListener(this);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed once, so a later resume does not finish the activity again.
        if (needFinish) {
            needFinish = false;
            activity2.finish();
        } else if (!permissionRequested && hasLocationPermission()) {
            checkLocationService();
        }
    }

    @Override
    public void onStop() {
        // Open dialogs are dismissed and the location helper is disconnected each time the
        // fragment stops.
        DialogHelper.getInstance().dismissDialogs();
        LocationHelper.getInstance(appController).disconnect();
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(TAG2, "setUserVisibleHint: " + isVisibleToUser);
        // A pending filter change is applied only when the page becomes visible, and then at most
        // once.
        if (isVisibleToUser && needRefreshOnVisible) {
            needRefreshOnVisible = false;
            refreshList();
        }
    }

    // runs the delayed load-more request scheduled from the scroll listener
    private final Handler loadMoreHandler = new Handler() {
        // Any message reaching this handler triggers loadMore; the scroll listener sends only
        // message 100.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            loadMore();
        }
    };

    /**
     * Request list khi scroll cuối list
     *
     */
    private void loadMore() {
        Logger.info(TAG2, "onLoadMore");
        // Pages from the last stranger's id. With an empty list there is nothing to page from, so
        // the footer is hidden and the refresh indicator is stopped.
        if (strangers != null && !strangers.isEmpty()) {
            StrangerInfo last = strangers.get(strangers.size() - 1);
            // The paged result is handled in onLoadMoreDataResponse, which replaces strangers and
            // hides the footer.
            strangerManager.requestStrangers(last.getId(), false, true, this);
        } else {
            swipyRefresh.setRefreshing(false);
            hideLoadMore();
        }
    }

    public static NearYouFragment newInstance(boolean showToolbar) {
        // findViews reads this value back under the same key.
        Bundle args = new Bundle();
        args.putBoolean("is_show_toolbar", showToolbar);
        NearYouFragment fragment = new NearYouFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * action callback khi item onclick
     *
     * @param stranger
     */
    @Override
    public void onStrangerSelected(StrangerInfo stranger) {
        // Gets or creates a chat thread for the poster and passes it to settingListener, which is
        // set only when the host is a SettingActivity.
        if (appController != null && appController.getSchedulerHelper() != null) {
            ThreadModel thread = appController.getSchedulerHelper().getOrCreateThread(stranger.getPosterNumber(), stranger.getPosterName(),
                stranger.getPosterAvatar(), "mocha_stranger", true);
            settingListener.onStrangerSelected(thread);
        }
    }

    /**
     * action callback khi request list finish
     *
     * @param strangerInfos
     */
    @Override
    public void onRefreshDataResponse(ArrayList<StrangerInfo> strangerInfos) {
        Logger.info(TAG2, "onRefreshDataResponse");
        // The whole list is replaced, and both progress views are hidden before refreshAdapter so
        // that updateEmptyView can show the empty note. Paging is then turned back on.
        activity2.dismissLoadingDialog();
        strangers = strangerInfos;
        loadingProgress.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        refreshAdapter();
        swipyRefresh.setRefreshing(false);
        hasMore = true;
    }


    /**
     * Action callback khi request list
     *
     * @param errorCode
     */
    @Override
    public void onLoadError(int errorCode) {
        // Code -2 gets the disconnected toast and any other code gets the generic one.
        if (errorCode == -2) {
            activity2.showToastRes(R.string.error_internet_disconnect);
        } else {
            activity2.showToastRes(R.string.e601_error_but_undefined);
        }
        // An empty list is then fed through the normal response path, which stops the spinners and
        // shows the empty note.
        onRefreshDataResponse(new ArrayList<>());
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // settingListener is set only for a SettingActivity host, so other hosts leave it null.
        if (context instanceof SettingActivity) {
            settingListener = (SettingActivity) context;
        }
    }
    /**
     * action callback sau khi khi onclick vào avata or name trên item
     *
     * @param stranger
     */
    private void openStrangerProfile(StrangerInfo stranger) {
        String number = stranger.getPosterNumber();
        // An entry without a poster number gets an error toast and nothing is opened.
        if (TextUtils.isEmpty(number)) {
            activity2.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        String name = stranger.getPosterName();
        String avatar = stranger.getPosterAvatar();
        DeepLinkHandler.getInstance().openOfficialPage(appController, activity2, number, name, avatar);
    }

    /**
     * action callback sau khi khi onclick vào avata or name trên item
     *
     * @param stranger
     */
    @Override
    public void onStrangerClick(StrangerInfo stranger) {
        // After the analytics event, a friend's entry opens their page and any other entry opens a
        // chat.
        activity2.logSelect(R.string.ga_category_stranger_music, R.string.ga_action_interaction, getString(R.string.ga_label_stranger_music_click_avatar));
        if (stranger.isFriend()) {
            openStrangerProfile(stranger);
        } else {
            openChat(stranger.getPosterNumber(), stranger.getPosterName(), stranger.getPosterAvatar(), stranger.getLastMessage(), stranger.getContactId(), stranger.getStatus());
        }
    }

    private void openChat(String number, String name, String avatar, String lastMsg, String contactID, int status) {
        String myNumber = appController.getAccountManager().getPhoneNumber();
        // The empty check comes first, so the comparison below never sees an empty number. Tapping
        // one's own entry opens one's own profile instead of a chat.
        if (TextUtils.isEmpty(number)) {
            activity2.showToastRes(R.string.e601_error_but_undefined);
        } else if (myNumber.equals(number)) {
            ActivityNavigator.openProfile(activity2);
        } else {
            ActivityNavigator.openContactByNumber(appController, activity2, number, name, avatar, lastMsg, status);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.info(TAG2, "onRequestPermissionsResult: " + requestCode);
        // Any result other than a granted request 2 while the view exists marks the fragment to
        // finish on the next resume. That includes results arriving after onDestroyView cleared
        // handler.
        if (handler != null
            && requestCode == 2
            && PermissionUtils.areAllGranted(grantResults)) {
            checkLocationService();
        } else {
            needFinish = true;
        }
    }

    /**
     * Request lại list khi scroll first hoặc end
     *
     * @param direction
     */
    @Override
    public void onRefresh(RefreshDirection direction) {
        Logger.info(TAG2, "onRefresh: direction --> " + direction.toString());
        // Before app data is ready, the indicator is simply stopped. Pulling from the top reloads
        // the first page, and pulling from the bottom pages on.
        if (!appController.isDataReady()) {
            swipyRefresh.setRefreshing(false);
        } else if (direction == RefreshDirection.TOP) {
            strangerManager.requestStrangers("-1", false, false, this);
        } else {
            loadMore();
        }
    }

    /**
     * action callback sau khi request loadmore
     *
     * @param strangerInfos
     * @param loadmoreStrangers
     */
    @Override
    public void onLoadMoreDataResponse(ArrayList<StrangerInfo> strangerInfos, ArrayList<StrangerInfo> loadmoreStrangers) {
        Logger.info(TAG2, "onLoadMoreDataResponse");
        // Only the first list is used and it replaces strangers as a whole; the footer is then
        // hidden so the next page can be scheduled.
        swipyRefresh.setRefreshing(false);
        strangers = strangerInfos;
        loadingProgress.setVisibility(View.GONE);
        refreshAdapter();
        hideLoadMore();
    }

    /**
     * action callback khi response error
     *
     * @param errorCode
     */
    @Override
    public void onResponseError(int errorCode) {
        // Leaves strangers and hasMore unchanged and only stops every indicator, so the previous
        // rows stay on screen.
        Logger.info(TAG2, "onResponseError");
        activity2.dismissLoadingDialog();
        loadingProgress.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        swipyRefresh.setRefreshing(false);
        updateEmptyView();
        hideLoadMore();
    }

    /**
     * implement OnViewObjectListener
     *
     * @param view
     * @param data
     * @param action
     */
    @Override
    public void onViewItemAction(View view, Object data, int action) {
        // Filter codes are passed through to setFilter as they are, and the first page is
        // reloaded.
        switch (action) {
            // filter options
            case 178:
                strangerManager.setFilter(178);
                refreshList();
                break;
            case 179:
                strangerManager.setFilter(179);
                refreshList();
                break;
            case 180:
                strangerManager.setFilter(180);
                refreshList();
                break;
            // Uses the same request code that onActivityResult checks. If no settings activity
            // exists, the error is only logged.
            case 1019:
                try {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        1019);
                } catch (ActivityNotFoundException ex) {
                    Logger.error(TAG2, "Exception" + ex);
                }
                break;
            // Google Play services missing
            case 142:
                ActivityNavigator.openMarketApp(activity2, "com.google.android.gms");
                break;
            // Same history deletion as the filter dialog path, but on success it closes the
            // dialog, shows a toast and calls refreshByButton, which reloads unless a refresh is
            // already running.
            case 189:
                activity2.showLoadingWithRes(null, R.string.waiting);
                appController.getStrangerMusicManager().deleteStrangerHistory(new StrangerMusicManager.StrangerCancelCallback() {
                    @Override
                    public void onCancelFailed(int errorCode) {
                        activity2.dismissLoadingDialog();
                        activity2.showToastRes(R.string.e601_error_but_undefined);
                    }

                    @Override
                    public void onResponse() {
                        activity2.dismissLoadingDialog();
                        activity2.showToastRes(R.string.delete_stranger_success);
                        refreshByButton();
                    }
                }, true);
                break;
        }
    }


    @Override
    public String createTag() {
        return "NearYouFragment";
    }
}
