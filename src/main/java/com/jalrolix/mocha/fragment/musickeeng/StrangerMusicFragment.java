/*
 * Shows a two-column grid of stranger rooms for one of two tabs chosen by is_first_tab: the first
 * tab reads the manager's confide list, the other its music list, and sticky banners are kept
 * apart in items. The view stub is inflated on the first visible call, which also registers with
 * StrangerMusicManager and loads cached data or schedules a request. Later manager callbacks, each
 * filtered by tab, replace dataList and rebuild the grid through updateAdapterData. Scrolling near
 * the end posts a delayed load-more, and card taps pass network checks before accepting, joining
 * or opening profiles.
 */
package com.jalrolix.mocha.fragment.musickeeng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.call.StrangerMusicManager;
import home.ui.BaseFragment2;
import app.listener.FeedListListener;
import app.listener.MediaActionListener;
import app.listener.LoadDataListener;
import app.listener.OnViewObjectListener;
import app.listener.EmptyCallback;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.adapter.StrangerMusicAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickyBanner;
import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.DeepLinkHandler;
import com.jalrolix.mocha.helper.DialogHelper;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.StrangerHelper;
import com.jalrolix.mocha.helper.ListenerManager;
import com.jalrolix.mocha.helper.home.HomeTab;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.GridSpacingDecoration;
import com.jalrolix.mocha.ui.SwipyRefresh.RefreshDirection;
import com.jalrolix.mocha.ui.SwipyRefresh.SwipyRefreshLayout;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterSpanLookup;
import com.jalrolix.mocha.ui.tabvideo.BaseListAdapter;
import com.jalrolix.mocha.ui.view.load_more.LoadMoreHelper;

import java.util.ArrayList;

/**
 * Registered as a load-data listener in onCreateView, as a filter listener of musicHelper, as a
 * stranger listener on the first visible load, and as a tab listener of HomeActivity while
 * resumed; onDestroyView and onPause undo these.
 */
public class StrangerMusicFragment extends BaseFragment2 implements
        StrangerMusicManager.StrangerListener, MediaActionListener, SwipyRefreshLayout.OnRefreshListener,
        FeedListListener, OnViewObjectListener, LoadDataListener, View.OnClickListener,
        EmptyCallback, StrangerHelper.FilterChangeListener {
    private static String TAG = StrangerMusicFragment.class.getSimpleName();
    private BaseSlidingFragmentActivity activity;
    private StrangerMusicManager musicManager;
    private ApplicationController appController;
    private Resources resources;
    /**
     * Rows the adapter shows, and the source of the load-more cursor; reassigned wholesale by
     * every list callback rather than appended to here.
     */
    private ArrayList<StrangerInfo> dataList;

    private SwipyRefreshLayout swipyRefresh;
    private RecyclerView recyclerView;
    private ViewStub viewStub;
    private ProgressLoading loadingProgress;
    private View progressLayout;
    private TextView noteText;
    private LinearLayout newRoomLayout;

    private GridLayoutManager layoutManager;
    private GridSpacingDecoration spacingDecoration;
    private StrangerMusicAdapter adapter;
    private HeaderFooterAdapter headerAdapter;

    private CountDownTimer countDownTimer;
    private View filterView;
    private AppCompatImageView ivFilter;
    private AppCompatTextView tvFilter;
    private View loadMoreFooter;
    private LinearLayout loadMoreLayout;
    private Handler handler;
    private View stickyTab;
    private AppCompatImageView ivFilterSticky;
    private AppCompatTextView tvFilterSticky;
    private AppCompatImageView ivRefresh;
    private AppCompatImageView ivRefreshSticky;
    private boolean isFirstTab;
    /**
     * Refreshed on every scroll event and used only inside the scroll listener to decide on the
     * sticky tab and load-more.
     */
    private int firstVisiblePosition, lastVisiblePosition, totalItemCount;
    private StrangerHelper musicHelper;
    /**
     * Holds only the sticky banners, never the stranger rows; its size becomes itemCount and its
     * emptiness feeds updateEmptyState.
     */
    private ArrayList<Object> items;
    private int itemCount;
    /**
     * True while the sticky filter tab is shown, so the slide-down animation plays once per reveal
     * and not on every scroll event.
     */
    private boolean isStickyShown = false;
    /**
     * Stays false until some list has been shown, which keeps the scroll listener from starting
     * load-more on an empty or loading grid.
     */
    private boolean hasLoadedData = false;
    /**
     * Set when a load-more is posted and cleared by hideLoadMore or loadCachedData, so one scroll
     * burst sends at most one request.
     */
    private boolean isLoadingMore = false;
    /**
     * Only the non-first tab can set this; it keeps the new-room banner visible until the user
     * taps it or a fresh list arrives.
     */
    private boolean hasNewRoom = false;
    /**
     * Starts true inside ModuleActivity, is restored from saved state, and otherwise follows
     * onPageStateVisible; gates the refresh countdown.
     */
    private boolean isPageVisible = false;
    /**
     * Set on the first visible call and never cleared. Until then onLoadDataComplete does nothing, and
     * later visible calls re-request instead of loading the cache.
     */
    private boolean isDataRequested = false;
    /**
     * Set when the page becomes visible before its view exists, so onCreateView runs the visible
     * path once the view is created.
     */
    private boolean pendingShow = false;
    /**
     * Set by onFilterChanged so the next visible call forces a refresh; the filter dialog clears
     * it because it refreshes right away.
     */
    private boolean pendingRefresh;
    // Runs the delayed load-more request posted from the scroll listener
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Any message sent here, only what 100 is used for, triggers loadMore; Runnables
            // posted with postDelayed run their own body instead of this method.
            loadMore();
        }
    };

    /**
     * Shared by acceptStranger and joinStrangerRoom. Each outcome dismisses the loading dialog
     * those methods show and rebuilds the grid from dataList.
     */
    private StrangerMusicManager.StrangerAcceptCallback acceptListener = new StrangerMusicManager.StrangerAcceptCallback() {
        @Override
        public void onAcceptSucceeded(ThreadModel thread, StrangerInfo stranger, boolean dialogAccept) {
            activity.dismissLoadingDialog();
            updateAdapterData();
            // handler is nulled in onDestroyView, so a result arriving after the view is gone does
            // not open the thread.
            if (handler != null) {
                Logger.debug(TAG, "acceptStrangerMusicListener: " + dialogAccept);
                // acceptStranger has already started the session (confide or music): open its thread.
                ActivityNavigator.openThread(activity, thread);
            }
        }

        @Override
        public void onAcceptFailed(int code, String messageFromServer, boolean typeMusic) {
            activity.dismissLoadingDialog();
            updateAdapterData();
            // The third argument tells the manager which kind of session failed when it builds the
            // message shown to the user.
            activity.showToastWithDuration(musicManager.getStrangerErrorMessage(code, messageFromServer, typeMusic), Toast.LENGTH_LONG);
        }
    };

    /**
     * Used by the join path of onMediaDelete; once the room is joined it opens the returned
     * thread.
     */
    private StrangerMusicManager.RoomJoinCallback reinviteListener = new StrangerMusicManager.RoomJoinCallback() {
        @Override
        public void onRoomJoined(ThreadModel entity) {
            activity.dismissLoadingDialog();
            ActivityNavigator.openThread(activity, entity);
        }
    };

    /**
     * Shows what the manager already holds for this tab, or shows the spinner and schedules a
     * request when nothing is cached. It runs from the first visible call or from
     * onLoadDataComplete, and always rebuilds the grid and filter label afterwards.
     */
    private void loadCachedData() {
        isLoadingMore = false;

        // The tab decides which manager list is read; the list object itself becomes dataList.
        dataList = isFirstTab ? musicManager.getStrangerConfideList() : musicManager.getStrangerMusicList();

        ArrayList<StickyBanner> banners = musicManager.getStickyBannerList();

        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        // items is reused instead of replaced so the banner list keeps one identity across
        // reloads.
        items.addAll(banners);

        // Nothing cached: keep the spinner up and let the response callbacks fill the list later;
        // hasLoadedData stays false so load-more stays off.
        if (dataList == null || dataList.isEmpty()) {
            loadingProgress.setVisibility(View.VISIBLE);
            setLoadingState(false);
            // Posted on uiHandler as a Runnable, so it runs this request after 1200 ms and does
            // not go through handleMessage's loadMore.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    musicManager.requestStrangerMusicList(false, true, false, isFirstTab);
                }
            }, 1200);
        } else {
            loadingProgress.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            showItems();
            hasLoadedData = true;
        }

        // Runs in both branches so the adapter, decoration and header views exist even while the
        // list is still empty.
        setupRecyclerView();
        updateFilterText();
    }

    /**
     * Guards initViewStub, since ViewStub.inflate can be called only once per stub.
     */
    boolean viewsInitialized = false;

    @SuppressLint("InflateParams")
    private void initViewStub() {
        // Both onCreateView and every visible call may land here, so every call after the first
        // returns at once.
        if (viewsInitialized) return;

        Logger.info(TAG, "initViewStub");

        // Replaces the stub with the real layout; every view field below is looked up in it.
        View mainView = viewStub.inflate();

        // Inflated without a parent because it is attached later as the grid's header row in
        // setupRecyclerView.
        filterView = LayoutInflater.from(activity).inflate(R.layout.layout_filter_stranger_v5, null);

        ivFilter = filterView.findViewById(R.id.ivFilter);
        tvFilter = filterView.findViewById(R.id.tvFilter);
        ivRefresh = filterView.findViewById(R.id.ivRefresh);

        // A second copy of the filter bar inside the main layout, shown by the scroll listener
        // when the header row scrolls away; both copies share click handling and text.
        stickyTab = mainView.findViewById(R.id.stranger_music_sticky_tab);
        ivFilterSticky = stickyTab.findViewById(R.id.ivFilter);
        tvFilterSticky = stickyTab.findViewById(R.id.tvFilter);
        ivRefreshSticky = stickyTab.findViewById(R.id.ivRefresh);

        swipyRefresh = mainView.findViewById(R.id.stranger_music_swipy_layout);
        recyclerView = mainView.findViewById(R.id.stranger_music_recycleview);

        loadingProgress = mainView.findViewById(R.id.stranger_music_loading_progressbar);
        progressLayout = mainView.findViewById(R.id.layout_progress_music);
        // The progress layout stays up until the first list arrives or an error is reported.
        progressLayout.setVisibility(View.VISIBLE);
        noteText = mainView.findViewById(R.id.stranger_music_note_text);
        newRoomLayout = mainView.findViewById(R.id.stranger_music_new_room_layout);

        // Detached footer row that later hosts the load-more spinner; hidden until the scroll
        // listener starts a load.
        loadMoreFooter = LayoutInflater.from(activity).inflate(R.layout.item_onmedia_loading_footer, null);
        loadMoreLayout = loadMoreFooter.findViewById(R.id.layout_loadmore);
        loadMoreLayout.setVisibility(View.GONE);

        loadingProgress.setVisibility(View.GONE);
        noteText.setVisibility(View.GONE);

        // Must run after every view field is set, since setupScrollListener uses swipyRefresh and
        // recyclerView.
        applyLayoutConfig();
        setupScrollListener();

        newRoomLayout.setOnClickListener(this);
        ivFilter.setOnClickListener(this);
        ivFilterSticky.setOnClickListener(this);
        // Both refresh icons route to onClick, which matches R.id.ivRefresh for either copy, since
        // the sticky tab reuses the same ids.
        ivRefreshSticky.setOnClickListener(this::onClick);
        ivRefresh.setOnClickListener(this::onClick);

        initBaseView(null, null, mainView);

        viewsInitialized = true;
    }

    /**
     * Shows the pull spinner and requests the list again; used after a filter change, from the
     * dialog or on becoming visible with pendingRefresh set.
     */
    private void forceRefresh() {
        swipyRefresh.setRefreshing(true);
        musicManager.requestStrangerMusicList(false, true, true, isFirstTab);
    }

    /**
     * Hides the footer spinner and allows the scroll listener to start another load-more.
     */
    private void hideLoadMore() {
        loadMoreLayout.setVisibility(View.GONE);
        isLoadingMore = false;
    }

    private void setupScrollListener() {
        swipyRefresh.setOnRefreshListener(this);
        // The listener is wrapped by appController.createListScrollListener before it is attached.
        recyclerView.addOnScrollListener(appController.createListScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Logger.debug(TAG, "onScrollStateChanged " + newState);
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                Logger.debug(TAG, "onScrolled ");
                super.onScrolled(recyclerView, dx, dy);

                // layoutManager is created by setupRecyclerView, so scroll events before the first
                // data load are ignored.
                if (layoutManager == null) {
                    return;
                }

                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();

                // The sticky tab slides in as soon as position 0 is no longer the first visible
                // row, and hides again when it is.
                if (firstVisiblePosition > 0) {
                    if (!isStickyShown) {
                        Animation slideDown = AnimationUtils.loadAnimation(appController, R.anim.slide_down);
                        stickyTab.startAnimation(slideDown);
                        stickyTab.setVisibility(View.VISIBLE);
                        isStickyShown = true;
                    }
                } else {
                    if (isStickyShown) {
                        stickyTab.setVisibility(View.GONE);
                        isStickyShown = false;
                    }
                }

                // Sticky-tab handling above runs even before data; load-more waits for the first
                // shown list.
                if (!hasLoadedData) return;

                // Fires within 8 rows of the end while not at the top. Example: with 40 items and
                // first visible 5, load-more starts once the last visible position reaches 32.
                boolean shouldLoad = lastVisiblePosition >= totalItemCount - 8 && firstVisiblePosition > 0;

                if (!isLoadingMore && shouldLoad) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    isLoadingMore = true;
                    // The 1000 ms delay plus this check means quick repeated scrolls queue a
                    // single message for uiHandler.
                    if (!uiHandler.hasMessages(100)) {
                        uiHandler.sendEmptyMessageDelayed(100, 1000);
                    }
                }
            }
        }));
    }

    /**
     * The dialog's listener updates the label and forces a refresh as soon as a filter is chosen.
     */
    private void showFilterDialog() {
        FilterFragment dialogFragment = FilterFragment.newInstance();
        dialogFragment.setListener(filter -> {
            // Cleared because the refresh happens here, so the next visible call does not request
            // again.
            pendingRefresh = false;
            updateFilterText();
            forceRefresh();
        });

        dialogFragment.show(getChildFragmentManager(), "");
    }

    /**
     * Posted to the UI thread because manager callbacks may call this from elsewhere.
     */
    private void updateNewRoomVisibility() {
        activity.runOnUiThread(() -> {
            if (hasNewRoom) {
                newRoomLayout.setVisibility(View.VISIBLE);
            } else {
                newRoomLayout.setVisibility(View.GONE);
            }
        });
    }

    private void startAutoChangeBanner() {
        Logger.debug(TAG, "startAutoChangeBanner: " + itemCount + ", " + isPageVisible);
    }

    private void stopAutoChangeBanner() {
        Logger.debug(TAG, "pre stopAutoChangeBanner");
    }

    /**
     * handler is null once the view is destroyed, so resets after that are ignored; otherwise the
     * grid is redrawn on the main thread.
     */
    @Override
    public void onSessionReset() {
        if (handler == null) return;

        handler.post(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The host reports that a page of the list is loading (the spinner shows) or done.
     */
    @Override
    public void onLoadStateChanged(boolean isLoading, int page) {
        if (loadingProgress != null) loadingProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Scrolls back to the first row; the recyclerView check covers calls before the stub is
     * inflated.
     */
    @Override
    public void onListEmpty() {
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    /**
     * Caches the host, app controller, manager and resources before anything else reads them; a
     * ModuleActivity host counts as visible from the start.
     */
    @Override
    public void onAttach(Activity activity) {

        this.activity = (BaseSlidingFragmentActivity) activity;

        if (this.activity instanceof ModuleActivity) {
            isPageVisible = true;
        }

        appController = (ApplicationController) this.activity.getApplicationContext();
        musicManager = appController.getStrangerMusicManager();
        resources = this.activity.getResources();
        // The host must be a BaseSlidingFragmentActivity, or the cast above throws before super
        // runs.
        super.onAttach(activity);
    }

    /**
     * Handles the new-room banner, both filter icons and both refresh icons; the sticky and header
     * copies share ids.
     */
    @Override
    public void onClick(View view) {
        Logger.debug(TAG, "onClick: " + view.getId());
        switch (view.getId()) {
            case R.id.stranger_music_new_room_layout:
                // The new-room banner swaps in a different manager list for this tab and pushes it
                // back to the manager as the current list.
                dataList = isFirstTab ? musicManager.getConfideInviteList() : musicManager.getAcceptedMusicList();
                ArrayList<StickyBanner> banners = musicManager.getBannerList();

                if (items == null) {
                    items = new ArrayList<>();
                } else {
                    items.clear();
                }
                items.addAll(banners);

                // Stored in the manager too, so a later loadCachedData reads the same rows and
                // banners.
                musicManager.updateStrangerList(dataList);
                musicManager.setStickyBannerList(banners);

                updateAdapterData();
                showItems();

                // The banner is consumed by the tap; it returns only when onStrangerModeChanged
                // reports a new room again.
                hasNewRoom = false;
                updateNewRoomVisibility();
                break;

            case R.id.ivFilter:
                showFilterDialog();
                break;

            case R.id.ivRefresh:
                refreshData();
                break;
        }
    }

    /**
     * Ignored while a refresh is already running; otherwise scrolls to the top first so the pull
     * spinner and the new rows are in view.
     */
    private void refreshData() {
        if (musicManager != null && swipyRefresh != null && !swipyRefresh.isRefreshing()) {
            if (recyclerView != null)
                recyclerView.scrollToPosition(0);
            swipyRefresh.setRefreshing(true);
            musicManager.requestStrangerMusicList(false, true, false, isFirstTab);
        }
    }

    /**
     * Records the banner count in itemCount; with no banners it only calls setLoadingState.
     */
    private void showItems() {
        if (items == null || items.isEmpty()) {
            setLoadingState(false);
        } else {
            stopAutoChangeBanner();
            itemCount = items.size();
            startAutoChangeBanner();
        }
    }

    /**
     * Writes the same filter text from musicHelper into both filter bars; either may still be null
     * before the stub is inflated.
     */
    private void updateFilterText() {
        String text = musicHelper.getFilterText(false);
        if (tvFilter != null) {
            tvFilter.setText(text);
        }
        if (tvFilterSticky != null) {
            tvFilterSticky.setText(text);
        }
    }

    /**
     * Builds a fresh adapter pair on every call, so previous adapter state is dropped. Returns
     * early before the stub is inflated, and null lists become empty ones so the adapter always
     * gets a list.
     */
    private void setupRecyclerView() {
        if (recyclerView == null) return;

        if (items == null) items = new ArrayList<>();

        if (dataList == null) dataList = new ArrayList<>();

        // The adapter is handed dataList itself, and later updates go through adapter.setData
        // rather than a new adapter.
        adapter = new StrangerMusicAdapter(activity, dataList, this);
        adapter.setHasStableIds(true);

        // The stranger adapter is wrapped so LoadMoreHelper can add the filter header and
        // load-more footer around its rows.
        headerAdapter = new HeaderFooterAdapter(
                adapter
        );
        headerAdapter.setHasStableIds(true);

        GridSpacingDecoration spacing = new GridSpacingDecoration(
                2,
                (int) activity.getResources().getDimension(R.dimen.v5_spacing_normal),
                false,
                1
        );
        // The old decoration is removed first, since each call adds one and spacing would
        // otherwise stack.
        if (spacingDecoration != null) {
            recyclerView.removeItemDecoration(spacingDecoration);
        }
        recyclerView.addItemDecoration(spacing);
        spacingDecoration = spacing;
        recyclerView.setAdapter(headerAdapter);

        // The span lookup gets the wrapping adapter and the 2 spans, so header and footer rows are
        // sized against the grid.
        layoutManager = new GridLayoutManager(activity, 2);
        layoutManager.setSpanSizeLookup(new HeaderFooterSpanLookup(
                (HeaderFooterAdapter) recyclerView.getAdapter(),
                layoutManager.getSpanCount()));
        recyclerView.setLayoutManager(layoutManager);

        // Must come after setAdapter, since the helper works on the adapter already attached to
        // the recycler view.
        LoadMoreHelper.addHeaderView(recyclerView, filterView);
        LoadMoreHelper.addFooterView(recyclerView, loadMoreFooter);

        updateEmptyState();
    }

    /**
     * Picks between spinner, empty note and nothing from dataList, the spinner state and banners:
     * rows present hide the note, an empty list with the spinner up hides it too.
     */
    private void updateEmptyState() {
        if (loadingProgress == null) {
            noteText.setVisibility(View.GONE);
            return;
        }

        if (dataList == null || dataList.isEmpty()) {
            if (loadingProgress.getVisibility() == View.VISIBLE) {
                noteText.setVisibility(View.GONE);
            } else if (items == null || items.isEmpty()) {
                loadingProgress.setVisibility(View.INVISIBLE);
                noteText.setVisibility(View.VISIBLE);
                noteText.setText(resources.getString(R.string.list_empty));
            } else {
                loadingProgress.setVisibility(View.GONE);
                noteText.setVisibility(View.GONE);
            }
        } else {
            noteText.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses open dialogs and redraws the grid with the current data after the configuration
     * change.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(TAG, "onConfigurationChanged");
        DialogHelper.getInstance().dismissDialogs();
        applyLayoutConfig();
        reloadIfHasItems();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Recounts banners only when there are some; an empty list leaves itemCount as it was.
     */
    private void reloadIfHasItems() {
        if (items != null && !items.isEmpty()) {
            showItems();
        }
    }

    private void applyLayoutConfig() {
    }

    private void setLoadingState(boolean isEmpty) {
    }

    /**
     * Saved state wins over arguments; a missing key in saved state means the first tab, while
     * missing arguments leave isFirstTab false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appController is already set, because onAttach runs before onCreate.
        musicHelper = StrangerHelper.getInstance(appController);
        Logger.debug(TAG, "onCreate");
        if (savedInstanceState != null) {
            isPageVisible = savedInstanceState.getBoolean("PageStateVisible", false);
            isFirstTab = savedInstanceState.getBoolean("is_first_tab", true);
        } else if (getArguments() != null) {
            isFirstTab = getArguments().getBoolean("is_first_tab");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created per view and nulled in onDestroyView; other methods check it to tell whether the
        // view still exists.
        handler = new Handler();
        View rootView = inflater.inflate(R.layout.fragment_stranger_music, container, false);

        findViewStub(rootView, container, inflater);
        initListeners();

        // Removed again in onDestroyView; until the first visible call onLoadDataComplete ignores
        // these events.
        ListenerManager.getInstance().addLoadDataListener(this);

        Logger.info(TAG, "onCreateView");
        // Runs the visible path now if the page was shown before the view existed or the host is a
        // ModuleActivity; the stub is inflated here only for ModuleActivity, and
        // onPageStateVisible inflates it for HomeActivity.
        if (pendingShow || isPageVisible) {
            if (activity instanceof ModuleActivity) {
                initViewStub();
            }
            onPageStateVisible(true, HomeTab.getInstance(appController)
                    .getTabPosition(HomeTab.TabType.tab_stranger, null));
        }

        musicHelper.addListener(this);

        return rootView;
    }

    private void initListeners() {

    }

    @Override
    public void onDestroyView() {
        Logger.debug(TAG, "onDestroyView");
        // Cleared first so queued callbacks that check handler stop touching views from here on.
        handler = null;
        ListenerManager.getInstance().removeLoadDataListener(this);
        // Pairs with addStrangerListener in onPageStateVisible and onLoadDataComplete.
        StrangerMusicManager.removeStrangerListener(this);
        if (musicHelper != null)
            musicHelper.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.debug(TAG, "onDetach");
        super.onDetach();
    }

    /**
     * Stops tab events and the refresh countdown while the page is not resumed.
     */
    @Override
    public void onPause() {
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).removeTabListener(this);
        }

        cancelCountDown();

        super.onPause();
    }

    /**
     * Re-registers for tab events and restarts the countdown if the page is showing.
     */
    @Override
    public void onResume() {
        Logger.info(TAG, "onResume: " + isPageVisible);

        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).addTabListener(this);
        }
        if (isPageVisible) {
            startCountDownRefresh();
            startAutoChangeBanner();
        }

        super.onResume();
    }

    /**
     * Both flags are read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("PageStateVisible", isPageVisible);
        outState.putBoolean("is_first_tab", isFirstTab);
    }

    /**
     * Restarts a single 30-second countdown, cancelling any running one first so only one timer
     * exists.
     */
    private void startCountDownRefresh() {
        Logger.debug(TAG, "startCountDownCheckRefresh");

        cancelCountDown();

        // Interval equals the total, so no tick fires before onFinish; onFinish clears the
        // reference before calling setCountDownEnabled(true, true).
        countDownTimer = new CountDownTimer(30 * 1000, 30 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    countDownTimer = null;
                    setCountDownEnabled(true, true);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception: ", e);
                }
            }
        }.start();
    }

    @Override
    public void onStop() {
        DialogHelper.getInstance().dismissDialogs();
        stopAutoChangeBanner();
        super.onStop();
    }

    /**
     * Handles the ViewPager visibility hint: before the view exists it only sets pendingShow for a
     * null or HomeActivity host; afterwards it runs the visible path, inflating the stub for
     * HomeActivity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Logger.info(TAG, "setUserVisibleHint: " + isVisibleToUser);

        if (isVisibleToUser) {
            if (getView() == null) {
                if (activity == null || activity instanceof HomeActivity) {
                    pendingShow = true;
                }
            } else {
                if (activity == null) return;
                if (activity instanceof HomeActivity) {
                    initViewStub();
                }
                onPageStateVisible(true, HomeTab.getInstance(appController)
                        .getTabPosition(HomeTab.TabType.tab_stranger, null));
            }
        }

        // A filter change made while hidden is applied once the tab becomes visible; forceRefresh
        // needs swipyRefresh, so the stub must already be inflated.
        if (isVisibleToUser && pendingRefresh) {
            forceRefresh();
            pendingRefresh = false;
        }
    }

    /**
     * Safe to call with no timer running; it always reports the countdown as disabled afterwards.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        setCountDownEnabled(false, false);
    }

    private void setCountDownEnabled(boolean enabled, boolean countdownFinished) {

    }

    /**
     * The first call builds the grid; later calls hand the current dataList to the adapter and
     * refresh through the wrapping adapter so header and footer positions stay in step.
     */
    public void updateAdapterData() {
        if (adapter == null) {
            setupRecyclerView();
        } else {
            if (dataList == null) dataList = new ArrayList<>();
            adapter.setData(dataList);
            headerAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /**
     * Restarts the countdown when the manager reports ready, but only while the page is visible.
     */
    @Override
    public void onStrangerReady() {
        if (isPageVisible)
            startCountDownRefresh();
    }

    /**
     * Only marks the refresh as pending; setUserVisibleHint or the filter dialog carries it out.
     * The label is updated only when the view exists.
     */
    @Override
    public void onFilterChanged() {
        pendingRefresh = true;
        if (getView() != null) updateFilterText();
    }

    /**
     * Posted to the UI thread, then asks the manager to reload this tab's list.
     */
    @Override
    public void onPlaybackStopped() {
        activity.runOnUiThread(() -> {
            musicManager.requestStrangerMusicList(false, true, false, isFirstTab);
            Logger.debug(TAG, "IncomingMessageProcessor -> onReloadDataWhenEventMessage");
        });
    }

    /**
     * Ignored until the page has been visible once and while the view is gone; otherwise it
     * registers the stranger listener and loads cached data on the main thread.
     */
    @Override
    public void onLoadDataComplete() {
        if (!isDataRequested || handler == null) return;

        handler.post(() -> {
            StrangerMusicManager.addStrangerListener(this);
            loadCachedData();
        });
    }

    /**
     * Shows a waiting dialog and accepts with dialogAccept true; acceptListener dismisses the
     * dialog on either result.
     */
    private void acceptStranger(StrangerInfo item) {
        // With a session already open, that session is cancelled first and the accept runs only
        // after the cancel response arrives.
        if (musicManager.hasStrangerSessionId()) {
            activity.showLoading(null, resources.getString(R.string.waiting));
            musicManager.cancelStranger(musicManager.getStrangerSessionId(),
                    new StrangerMusicManager.StrangerCancelCallback() {
                        @Override
                        public void onCancelFailed(int error) {
                            activity.dismissLoadingDialog();
                            activity.showToastWithDuration(musicManager.getStrangerErrorMessage(error, null, true), Toast.LENGTH_LONG);
                        }

                        // The grid is redrawn before accepting so cards reflect the cancelled
                        // session.
                        @Override
                        public void onResponse() {
                            if (adapter != null) adapter.notifyDataSetChanged();
                            musicManager.acceptStranger(item, acceptListener, true);
                        }
                    }, true);
        } else {
            activity.showLoading(null, resources.getString(R.string.waiting));
            musicManager.acceptStranger(item, acceptListener, true);
        }
    }

    /**
     * Runs the manager's pre-send check dialog, then accepts with dialogAccept false.
     */
    private void joinStrangerRoom(StrangerInfo item) {
        musicManager.checkBeforeSendMusic(activity, 0, item.getPosterJid(), item.getPosterName(), new StrangerMusicManager.DialogCallback() {
            @Override
            public void onConfirmed() {
                activity.showLoading(null, resources.getString(R.string.waiting));
                musicManager.acceptStranger(item, acceptListener, false);
            }

            // Cancelling the dialog takes the same path as confirming it.
            @Override
            public void onCancelled() {
                activity.showLoading(null, resources.getString(R.string.waiting));
                musicManager.acceptStranger(item, acceptListener, false);
            }
        });
    }

    /**
     * Top pulls cancel the countdown and reload page one; bottom pulls go to loadMore.
     */
    @Override
    public void onRefresh(RefreshDirection direction) {
        Logger.debug(TAG, "onRefresh: direction --> " + direction.toString());
        // Before app data is ready the spinner is stopped and nothing is requested.
        if (!appController.isDataReady()) {
            swipyRefresh.setRefreshing(false);
            return;
        }
        if (direction == RefreshDirection.TOP) {
            cancelCountDown();
            musicManager.requestStrangerMusicList(false, true, false, isFirstTab);
        } else {
            loadMore();
        }
    }

    /**
     * Uses the last row's creation time as the cursor for the next page; with no rows it only
     * hides the footer spinner.
     */
    private void loadMore() {
        Logger.debug(TAG, "onLoadMore");
        if (dataList == null || dataList.isEmpty()) {
            hideLoadMore();
            return;
        }
        // Example: if the last row was created at time T, the manager is asked for this tab's rows
        // after that cursor T.
        long timeStamp = dataList.get(dataList.size() - 1).getCreatedTime();
        musicManager.requestStrangerListMore(timeStamp, isFirstTab);
    }

    /**
     * Public entry to replace the rows and redraw the grid in one call.
     */
    public void setDataList(ArrayList<StrangerInfo> dataList) {
        this.dataList = dataList;
        updateAdapterData();
    }

    /**
     * Handles a card's accept action: needs network and a server connection, or shows the matching
     * toast.
     */
    @Override
    public void onMediaSave(StrangerInfo item) {
        Logger.debug(TAG, "onClickAccepted");
        if (NetworkUtils.isConnected(activity)) {
            if (appController.getXmppManager().isConnected()) {
                activity.logSelect(R.string.ga_category_stranger_music, R.string.ga_action_interaction, getString(R.string.ga_label_stranger_music_accept));
                String currentPhoneNumber = appController.getAccountManager().getJidNumber();
                // The user's own room gets a removal confirmation instead of an accept; the
                // callback only redraws the grid.
                if (currentPhoneNumber != null && currentPhoneNumber.equals(item.getPosterJid())) {
                    musicManager.showConfirmDialog(activity, item.getSessionId(),
                            resources.getString(R.string.msg_suggest_remove_stranger_room),
                            item.getState() == 3, () -> {
                                if (adapter != null) adapter.notifyDataSetChanged();
                            });
                } else {
                    // A saved contact name replaces the poster name before the accept or join uses
                    // it.
                    String contactName = ContactNameResolver.getInstance(appController)
                            .resolveNumber(item.getPosterJid());
                    if (contactName != null) item.setPosterName(contactName);
                    // State 3 goes through acceptStranger, any other state through
                    // joinStrangerRoom.
                    if (item.getState() == 3) {
                        acceptStranger(item);
                    } else {
                        joinStrangerRoom(item);
                    }
                }
            } else {
                activity.showToastWithDuration(resources.getString(R.string.e604_error_connect_server), Toast.LENGTH_LONG);
            }
        } else {
            activity.showToastWithDuration(resources.getString(R.string.error_internet_disconnect), Toast.LENGTH_LONG);
        }
    }

    /**
     * Handles a card's reinvite action; for state 3 the user's own room offers removal and others
     * show a time-out toast without any network check.
     */
    @Override
    public void onMediaDelete(StrangerInfo item) {
        Logger.debug(TAG, "onClickReinvite");
        String currentPhoneNumber = appController.getAccountManager().getJidNumber();
        if (item.getState() == 3) {
            if (currentPhoneNumber != null && currentPhoneNumber.equals(item.getPosterJid())) {
                musicManager.showConfirmDialog(activity, item.getSessionId(),
                        resources.getString(R.string.msg_suggest_remove_stranger_room),
                        item.getState() == 3, () -> {
                            if (adapter != null) adapter.notifyDataSetChanged();
                        });
            } else {
                activity.showToastWithDuration(resources.getString(R.string.e206_error_stranger_music_time_out), Toast.LENGTH_LONG);
            }
        } else {
            // Other states require network and a server connection, then either offer removal of
            // the user's own room or rejoin after the pre-send check.
            if (NetworkUtils.isConnected(activity)) {
                if (appController.getXmppManager().isConnected()) {
                    activity.logSelect(R.string.ga_category_stranger_music, R.string.ga_action_interaction, getString(R.string.ga_label_stranger_music_reinvite));
                    if (currentPhoneNumber != null && currentPhoneNumber.equals(item.getPosterJid())) {
                        musicManager.showConfirmDialog(activity, item.getSessionId(),
                                resources.getString(R.string.msg_suggest_remove_stranger_room),
                                false, () -> {
                                    if (adapter != null) adapter.notifyDataSetChanged();
                                });
                    } else {
                        musicManager.checkBeforeSendMusic(activity, 0, item.getPosterJid(), item.getPosterName(), new StrangerMusicManager.DialogCallback() {
                            @Override
                            public void onConfirmed() {
                                musicManager.joinStrangerRoom(item, reinviteListener);
                            }

                            @Override
                            public void onCancelled() {
                                musicManager.joinStrangerRoom(item, reinviteListener);
                            }
                        });
                    }
                } else {
                    activity.showToastWithDuration(resources.getString(R.string.e604_error_connect_server), Toast.LENGTH_LONG);
                }
            } else {
                activity.showToastWithDuration(resources.getString(R.string.error_internet_disconnect), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Hides every spinner, restores the empty-state note and re-enables load-more after a failed
     * request.
     */
    @Override
    public void onStrangerError(int errorCode) {
        Logger.debug(TAG, "onResponseError");
        activity.dismissLoadingDialog();
        loadingProgress.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        swipyRefresh.setRefreshing(false);
        setCountDownEnabled(true, false);
        updateEmptyState();
        hideLoadMore();
    }

    /**
     * Error -2 gets the no-internet toast and any other code the generic one. The grid is then
     * emptied through onStrangerListLoaded, which only applies on the non-first tab.
     */
    @Override
    public void onGroupFilterChanged(int errorCode) {
        if (errorCode == -2) {
            activity.showToastRes(R.string.error_internet_disconnect);
        } else {
            activity.showToastRes(R.string.e601_error_but_undefined);
        }
        setCountDownEnabled(true, false);
        onStrangerListLoaded(new ArrayList<StrangerInfo>(), new ArrayList<StickyBanner>());
    }

    /**
     * First-tab response: takes the confide list and banners, hides the spinners, clears the
     * new-room banner and restarts the countdown if visible.
     */
    @Override
    public void onStrangerListChanged(ArrayList<StrangerInfo> confideList, ArrayList<StickyBanner> listBanner) {
        if (isFirstTab) {
            Logger.debug(TAG, "onRefreshDataResponse");
            dataList = confideList;
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            items.addAll(listBanner);
            loadingProgress.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            showItems();
            updateAdapterData();
            swipyRefresh.setRefreshing(false);
            hasLoadedData = true;
            hasNewRoom = false;
            updateNewRoomVisibility();
            if (isPageVisible)
                startCountDownRefresh();
        }
    }

    /**
     * Non-first-tab counterpart of onStrangerListChanged, taking the music list instead;
     * hasLoadedData set here enables load-more.
     */
    @Override
    public void onStrangerListLoaded(ArrayList<StrangerInfo> musicList, ArrayList<StickyBanner> listBanner) {
        if (!isFirstTab) {
            Logger.debug(TAG, "onRefreshDataResponse");
            dataList = musicList;

            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            items.addAll(listBanner);

            loadingProgress.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            showItems();
            updateAdapterData();
            swipyRefresh.setRefreshing(false);
            hasLoadedData = true;
            hasNewRoom = false;
            updateNewRoomVisibility();
            if (isPageVisible)
                startCountDownRefresh();
        }
    }

    /**
     * Load-more result for the non-first tab: the whole music list replaces dataList and the
     * footer spinner is hidden.
     */
    @Override
    public void onStrangerListRefreshed(ArrayList<StrangerInfo> musicList, ArrayList<StrangerInfo> confideList) {
        if (!isFirstTab) {
            Logger.debug(TAG, "onLoadMoreMusicResponse");
            swipyRefresh.setRefreshing(false);
            dataList = musicList;
            loadingProgress.setVisibility(View.GONE);
            updateAdapterData();
            hideLoadMore();
        }
    }

    /**
     * Load-more result for the first tab, taking the confide list the same way.
     */
    @Override
    public void onStrangerLoaded(ArrayList<StrangerInfo> confideList, ArrayList<StrangerInfo> musicList) {
        if (isFirstTab) {
            Logger.debug(TAG, "onLoadMoreConfideResponse");
            swipyRefresh.setRefreshing(false);
            dataList = confideList;
            loadingProgress.setVisibility(View.GONE);
            updateAdapterData();
            hideLoadMore();
        }
    }

    /**
     * Lets the non-first tab raise the new-room banner, and restarts the countdown once data has
     * been shown.
     */
    @Override
    public void onStrangerModeChanged(boolean hasNewRoom) {
        Logger.debug(TAG, "onNotifyNewRoomResponse");

        // The first tab never shows the banner; the other tab keeps it raised until it is
        // consumed, since false does not clear it.
        if (isFirstTab) {
            this.hasNewRoom = false;
        } else {
            this.hasNewRoom = hasNewRoom || this.hasNewRoom;
        }

        updateNewRoomVisibility();

        if (isPageVisible && hasLoadedData) {
            startCountDownRefresh();
        }
    }

    /**
     * Only looks up the stub; inflation waits for initViewStub.
     */
    private void findViewStub(View convertView, ViewGroup container, LayoutInflater inflater) {
        viewStub = convertView.findViewById(R.id.vStub);
    }

    /**
     * Opens the profile of the room's poster or acceptor: the user's own profile for their own
     * number, else the contact or stranger detail of the number.
     */
    private void openStrangerRoom(String jid, String name, String avatar, String status, String birthday, int gender) {
        String ownerNumber = appController.getAccountManager().getJidNumber();
        if (TextUtils.isEmpty(jid)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
        } else {
            // The user's own number opens their own profile rather than a contact page.
            if (ownerNumber.equals(jid)) {
                ActivityNavigator.openProfile(activity);
            } else {
                ActivityNavigator.openContactByNumber(appController, activity, jid, name, avatar, null, gender);
            }
        }
    }

    /**
     * Avatar tap on the poster: star rooms open an official page, others open the poster's
     * profile.
     */
    @Override
    public void onMediaOpen(StrangerInfo item) {
        activity.logSelect(R.string.ga_category_stranger_music, R.string.ga_action_interaction, getString(R.string.ga_label_stranger_music_click_avatar));

        if (item.isStarRoom()) {
            openMusicProfile(item);
        } else {
            openStrangerRoom(
                    item.getPosterJid(), item.getPosterName(), item.getPosterLastAvatar(),
                    item.getPosterStatus(), item.getPosterBirthday(),
                    item.getPosterGender()
            );
        }
    }

    /**
     * Avatar tap on the acceptor: opens an official page only for a star room whose acceptor state
     * is 20, otherwise the acceptor's profile.
     */
    @Override
    public void onMediaReport(StrangerInfo item) {
        activity.logSelect(R.string.ga_category_stranger_music, R.string.ga_action_interaction, getString(R.string.ga_label_stranger_music_click_avatar));

        if (item.isStarRoom() && item.getAcceptorState() == 20) {
            openMusicProfile(item);
        } else {
            openStrangerRoom(
                    item.getAcceptorJid(), item.getAcceptorName(), item.getAcceptorLastAvatar(),
                    item.getAcceptorStatus(), item.getAcceptorBirthday(),
                    item.getAcceptorGender()
            );
        }
    }

    /**
     * Opens an official page for the poster's number; an empty number shows the generic error
     * toast instead.
     */
    private void openMusicProfile(StrangerInfo item) {
        String number = item.getPosterJid();
        if (TextUtils.isEmpty(number)) {
            activity.showToastRes(R.string.e601_error_but_undefined);
            return;
        }
        String avatarUrl = item.getPosterName();
        String name = item.getPosterLastAvatar();

        DeepLinkHandler.getInstance().openOfficialPage(appController, activity, number, avatarUrl, name);
    }

    /**
     * Replaces rows only when isFirstTab equals isTypeMusic.
     */
    @Override
    public void onListLoaded(ArrayList<StrangerInfo> entries, boolean isTypeMusic) {
        if (isFirstTab == isTypeMusic) {
            dataList = entries;
            updateAdapterData();
        }
    }

    /**
     * Called by the tab host and by this fragment itself; tabPosition is not read. Hiding after
     * the first visit cancels the countdown.
     */
    @Override
    public void onPageStateVisible(boolean isVisible, int tabPosition) {
        Logger.debug(TAG, "onPageStateVisible: " + isVisible);
        isPageVisible = isVisible;
        // The first visit registers the listener and loads the cache. If data is not ready yet,
        // isDataRequested is still set, so a later onLoadDataComplete performs that load.
        if (isVisible) {
            if (activity instanceof HomeActivity) {
                initViewStub();
            }
            if (!isDataRequested) {
                isDataRequested = true;
                if (appController.isDataReady()) {
                    StrangerMusicManager.addStrangerListener(this);
                    loadCachedData();
                }
            } else {
                // Return visits refresh in the background, restarting the countdown once data was
                // shown.
                stopAutoChangeBanner();
                if (hasLoadedData) {
                    startCountDownRefresh();
                }
                // The reload is skipped while a music session is active; the 100 ms delay posts it
                // after the current frame on recyclerView.
                if (!musicManager.isMusicSessionActive()) {
                    recyclerView.postDelayed(() ->
                            musicManager.requestStrangerMusicList(false, true, false, isFirstTab), 100);
                }
                activity.logSelect(R.string.ga_category_stranger_music, R.string.ga_action_interaction, getString(R.string.ga_label_stranger_tab_view));
                startAutoChangeBanner();
            }
        } else if (isDataRequested) {
            cancelCountDown();
            stopAutoChangeBanner();
        }
    }

    /**
     * Action 142 opens an app by package; action 1019 opens the system location settings with 1019
     * as request code, logging a missing settings screen; other ids are ignored.
     */
    @Override
    public void onViewItemAction(View viewClick, Object item, int actionId) {
        if (actionId != 142) {
            try {
                if (actionId == 1019 && activity != null) {
                    activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 1019);
                }
            } catch (ActivityNotFoundException e) {
                Logger.error(TAG, "Exception" + e);
            }
        } else {
            c.g.b.menu.ListUtils.openApp(activity, "com.google.android.gms");
        }
    }

    /**
     * Name reported as this screen to the base fragment.
     */
    @Override
    protected String getScreenName() {
        return "Stranger";
    }

    /**
     * Header holder bound by the generated ViewBinding class; onViewClicked receives the header
     * root's debounced clicks.
     */
    static class StrangerMusicHeaderHolder extends BaseListAdapter.BaseViewHolder {
        @BindView(R.id.iv_cover)
        ImageView ivCover;

        @OnClick(R.id.root_item_stranger_music_header)
        public void onViewClicked() {
        }

        protected StrangerMusicHeaderHolder() {
            super(null);
        }
    }
}
