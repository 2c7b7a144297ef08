/*
 * Provides the shared base for the search result tabs hosted by SearchAllActivity. It binds the
 * common list, empty, error and loading views, and sends a tapped result to the screen that opens
 * it while saving a search history entry. A new query arrives through onKeySearchUpdated, which
 * stores keySearch, clears results and either calls the subclass's doSearch at once or defers it
 * through pendingVisibleLoad until setUserVisibleHint runs. Local contact and thread matching runs
 * in a SearchAsyncTask, while remote content is requested in pages of LIMIT_SEARCH through one
 * lazily created SearchService. The loading flags, keySearch and the KeyedCallback fields are
 * state shared with subclasses.
 */
package com.jalrolix.mocha.module.search.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.call.PhoneBook;
import app.call.MessageBusiness;
import app.listener.EmptyItemActionListener;
import app.movie.model.Movie;
import app.game.http.HttpRequest;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.contact.ContactAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.helper.PhoneNumberHelper;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.action.ContactManager;
import com.jalrolix.mocha.helper.action.InviteFriendHelper;
import com.jalrolix.mocha.helper.contact.ContactActionHelper;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.model.SearchModel;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestSearchSuggest;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.search.callback.KeyedCallback;
import com.jalrolix.mocha.module.searchcore.callback.SearchService;
import com.jalrolix.mocha.module.search.event.KeySearchChangeEvent;
import com.jalrolix.mocha.module.search.listener.ContactListener;
import com.jalrolix.mocha.module.search.listener.KeengSearchListener;
import com.jalrolix.mocha.module.search.listener.ProvisionalListener;
import com.jalrolix.mocha.module.search.listener.SearchResultListener;
import com.jalrolix.mocha.module.search.listener.SearchTypeListener;
import com.jalrolix.mocha.module.search.listener.ThreadSearchListener;
import com.jalrolix.mocha.module.search.listener.VideoSearchListener;
import com.jalrolix.mocha.module.search.model.ContactProvisional;
import com.jalrolix.mocha.module.search.model.SearchHistory;
import com.jalrolix.mocha.module.search.model.SearchLabel;
import com.jalrolix.mocha.module.searchcore.task.SearchAsyncTask;
import com.jalrolix.mocha.module.newdetails.activity.NewsDetailActivity;
import com.jalrolix.mocha.module.search.activity.SearchAllActivity;
import com.jalrolix.mocha.module.tiin.activitytiin.TiinDetailActivity;
import com.jalrolix.mocha.ui.tabvideo.listener.ChannelChangeListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public abstract class SearchFragment extends BaseKeengFragment implements ProvisionalListener,
        VideoSearchListener, ThreadSearchListener, ContactListener, KeengSearchListener,
        ChannelChangeListener, SearchResultListener, SearchTypeListener {
    /**
     * Page size for every remote request below and the threshold in updateResultCount: a count
     * above 20 is shown as the "max result" string instead of a number.
     */
    protected final int LIMIT_SEARCH = 20;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_retry_button)
    ImageView btnEmptyRetry;
    @BindView(R.id.tvEmptyTitle)
    TextView tvEmptyTitle;
    @BindView(R.id.empty_text)
    TextView tvEmpty;
    @BindView(R.id.empty_layout)
    View viewEmpty;
    @BindView(R.id.icEmpty)
    ImageView icEmpty;
    @BindView(R.id.empty_retry_text1)
    TextView tvEmptyRetry1;
    @BindView(R.id.empty_retry_text2)
    TextView tvEmptyRetry2;
    @BindView(R.id.empty_progress)
    View progressEmpty;
    @BindView(R.id.progress_loading)
    View progressLoading;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.tvResultCount)
    TextView tvResultCount;
    @BindView(R.id.llRecent)
    LinearLayout llRecent;
    @BindView(R.id.rvRecent)
    RecyclerView rvRecent;
    @BindView(R.id.llEmptyLayout)
    LinearLayout llEmptyLayout;
    /**
     * Set to true by the loadMore methods before a request is sent; isLoadingAny reports true
     * while any of them is set.
     */
    protected boolean loadingAlbums, loadingVideos, loadingPlaylists, loadingChannels;
    protected Unbinder unbinder;
    /**
     * Result callbacks handed to the SearchService calls below; this class only passes them on and
     * never assigns them. They pair by use, not by name: newsResult receives movie results and
     * playlistResult receives news items.
     */
    protected KeyedCallback<ArrayList<Video>> videoResult;
    protected KeyedCallback<ArrayList<Channel>> channelResult;
    protected KeyedCallback<ArrayList<NewsItem>> playlistResult;
    protected KeyedCallback<ArrayList<Movie>> newsResult;
    protected KeyedCallback<ArrayList<SearchModel>> songResult;
    protected KeyedCallback<ArrayList<SearchModel>> mixedResult;
    protected KeyedCallback<ArrayList<NewsItem>> tiinResult;
    /**
     * Filled by initComparators and handed to each new SearchAsyncTask in startSearchTask; they
     * stay null until initComparators has run.
     */
    protected Comparator<String> keyComparator;
    protected Comparator<String> secondKeyComparator;
    protected Comparator<Object> contactNameComparator;
    protected Comparator<Object> idComparator;
    /**
     * Read from the "TYPE" argument in onActivityCreated; showEmptyState uses it to pick the
     * empty-state icon.
     */
    protected int searchType;
    protected SearchAllActivity activity;
    protected ApplicationController application;
    /**
     * Read from the "POSITION" argument; subclasses are expected to pass it to updateResultCount
     * so the activity updates the matching tab.
     */
    protected int position;
    protected SearchAsyncTask searchTask;

    /**
     * Counted by isLoadingAny; onSearchCleared sets it and nothing in this class resets it.
     */
    protected boolean searchCleared;
    protected boolean loadingVideoResults;
    protected boolean loadingChannelResults;
    protected ArrayList<Object> recentItems;
    protected KeyedCallback<ArrayList<RestSearchSuggest.Group>> suggestResult;
    /**
     * Current query, starting empty; replaced only by onKeySearchUpdated and used as the search
     * text by every request and as the history target for most selections.
     */
    protected String keySearch = "";
    /**
     * Set to true before each doSearch triggered from here, so a subclass can tell a fresh load is
     * required.
     */
    protected boolean needsReload = true;
    /**
     * True when a non-empty key arrived while the tab was not visible to the user;
     * setUserVisibleHint uses it to run the deferred search.
     */
    protected boolean pendingVisibleLoad;
    /**
     * Timestamp of the last accepted KeySearchChangeEvent; events not strictly newer than this are
     * ignored.
     */
    protected long lastKeyUpdate = 0;
    private SearchService searchService;
    private ContactAdapter recentAdapter;

    /**
     * Builds the adapter for the "recent" list and wires its row actions. It needs the bound views
     * and the application, so it runs from initData after onCreateView and onActivityCreated.
     */
    private void initRecentList() {
        recentAdapter = new ContactAdapter(application, new ArrayList<Object>());
        recentAdapter.setItemActionListener(new EmptyItemActionListener() {
            @Override
            public void onItemClick(Object item) {
                super.onItemClick(item);
                // Tapping a row and its edit action both open the item through
                // ContactActionHelper, so the two behave the same.
                ContactActionHelper.getInstance(application).openContact(activity, item);
            }

            @Override
            public void onItemEdit(Object item) {
                super.onItemEdit(item);
                ContactActionHelper.getInstance(application).openContact(activity, item);
            }

            @Override
            public void onItemShare(Object item) {
                super.onItemShare(item);
                ContactActionHelper.getInstance(application).shareContact(activity, item);
            }

            @Override
            public void onItemSelect(Object item) {
                super.onItemSelect(item);
                // Select and refresh act only on Contact rows; other item types fall through
                // without any action.
                if (item instanceof Contact) {
                    Contact contact = (Contact) item;
                    // Opens the invite dialog with the contact's name and number; the final false
                    // is passed through unchanged.
                    InviteFriendHelper.getInstance().showInviteDialog(application, activity, contact.getName(), contact.getNumber(), false);
                }
            }

            @Override
            public void onItemRefresh(Object item) {
                super.onItemRefresh(item);
                if (item instanceof Contact)
                    application.getCallManager().startCallByNumber(activity, ((Contact) item).getJidNumber(), false, true);
            }
        });

        rvRecent.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        rvRecent.setItemAnimator(new DefaultItemAnimator());
        rvRecent.setAdapter(recentAdapter);
    }

    /**
     * Loads the sorted threads on an IO thread and swaps them into the recent adapter on the main
     * thread. Errors are swallowed, so a failed load leaves the list as it was. The subscription
     * is not kept, which is why the CheckResult lint warning is suppressed.
     */
    @SuppressLint("CheckResult")
    private void loadRecentHistory() {
        Observable.fromCallable(() -> application.getMessageBusiness().getSortedThreads(true, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Copies the thread list into a new ArrayList of Object, because the adapter
                    // takes mixed item types.
                    recentAdapter.setItems(new ArrayList<Object>(list));
                    recentAdapter.notifyDataSetChanged();
                }, throwable -> {
                });
    }

    /**
     * Registers for tab video events, turns off pull-to-refresh, makes taps on the list and empty
     * view hide the keyboard, and lets the retry button re-run the search.
     */
    protected void setupViews() {
        if (application != null)
            application.getTabVideoEventDispatcher().addListener(this);
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(false);
        KeyboardHelper.setupHideKeyboard(recyclerView, activity);
        KeyboardHelper.setupHideKeyboard(viewEmpty, activity);
        if (btnEmptyRetry != null) {
            btnEmptyRetry.setOnClickListener((v) -> {
                // Retry forces a reload so the subclass does not skip the request for an unchanged
                // key.
                needsReload = true;
                doSearch();
            });
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_all;
    }

    /**
     * Reports true if any request flag or searchCleared is set; the first true value
     * short-circuits the rest.
     */
    protected boolean isLoadingAny() {
        return searchCleared || loadingChannelResults || loadingVideoResults || loadingAlbums || loadingVideos || loadingPlaylists || loadingChannels;
    }

    public void initData() {
        initRecentList();
        loadRecentHistory();
    }

    /**
     * Only asks the activity to refresh its title while the fragment is attached, so a late call
     * after detaching does nothing.
     */
    protected void updateActivityTitle() {
        if (activity != null && isAdded())
            activity.updateTitle();
    }

    /**
     * Replaces any running local search with a new one for keySearch. The old task's listener is
     * cleared before cancel so a result it may still deliver does not reach this fragment.
     */
    protected void startSearchTask() {
        if (searchTask != null) {
            searchTask.setListener(null);
            searchTask.cancel(true);
            searchTask = null;
        }
        if (application == null) {
            // Without the application no task can be built, and the previous task has already been
            // dropped, so no local search runs.
            return;
        }
        searchTask = new SearchAsyncTask(application);
        searchTask.setListener(this);
        // Passes the comparators prepared by initComparators; if that has not been called, null is
        // passed for each.
        searchTask.setNameComparator(contactNameComparator);
        searchTask.setTimeComparator(idComparator);
        searchTask.setSecondKeyComparator(secondKeyComparator);
        searchTask.setKeyComparator(keyComparator);
        searchTask.setLimitResult(false);
        searchTask.setSortResult(true);
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // waiting on the default serial executor.
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keySearch);
    }

    /**
     * Shows the "not found" screen: hides the list and every progress or retry element and shows
     * the empty layout with an icon chosen by searchType.
     */
    protected void showEmptyState() {
        Logger.d(TAG, "showLoadedEmpty");
        // The activity's result container is revealed first, in case the query arrived while it
        // was still hidden.
        if (activity != null && isAdded() && !activity.isResultVisible()) {
            activity.showResultView();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (viewEmpty != null) {
            viewEmpty.setVisibility(View.VISIBLE);
        }
        if (llEmptyLayout != null) {
            llEmptyLayout.setVisibility(View.VISIBLE);
            tvEmpty.setText(R.string.not_found_search_hint);
            tvEmptyTitle.setText(R.string.not_find);
            // Worked example: searchType 3 or 8 gives the video icon, 7 or 9 gives the news icon,
            // and 0 or any unlisted value gives the history icon.
            switch (searchType) {
                case 2:
                    icEmpty.setImageResource(R.drawable.ic_empty_contact);
                    break;
                case 3:
                case 8:
                    icEmpty.setImageResource(R.drawable.ic_empty_video);
                    break;
                case 4:
                    icEmpty.setImageResource(R.drawable.ic_empty_channel);
                    break;
                case 5:
                    icEmpty.setImageResource(R.drawable.ic_empty_film);
                    break;
                case 6:
                    icEmpty.setImageResource(R.drawable.ic_empty_music);
                    break;
                case 7:
                case 9:
                    icEmpty.setImageResource(R.drawable.ic_empty_news);
                    break;
                case 0:
                default:
                    // For the default type the texts change to the "no history" wording only when
                    // the activity has no saved search history; otherwise the not-found texts set
                    // just above remain.
                    if (activity.getHistoryList().isEmpty()) {
                        tvEmpty.setText(R.string.no_history_search_hint);
                        tvEmptyTitle.setText(R.string.no_history_search);
                    }
                    icEmpty.setImageResource(R.drawable.ic_empty_history);
                    break;
            }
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
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the failure screen with the retry button. The message layout is hidden, and one of two
     * retry texts is chosen by connectivity.
     */
    protected void showErrorState() {
        Logger.d(TAG, "showLoadedError");
        if (activity != null && isAdded() && !activity.isResultVisible()) {
            activity.showResultView();
        }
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
        if (llEmptyLayout != null) {
            llEmptyLayout.setVisibility(View.GONE);
        }
        // When the device is online the first retry text is shown; when offline the second is
        // shown instead, so exactly one of them is visible whenever both views are bound.
        if (NetworkUtils.isConnected(activity)) {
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
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Each loadMore method first cancels the caller's previous request, then, if the feature is
     * enabled in the server config, marks a loading flag and asks SearchService for the next page.
     * This one requests Keeng "video" items into mixedResult. The offset is page times
     * LIMIT_SEARCH: page 2 asks for items from offset 40.
     */
    protected void loadMoreVideos(@Nullable HttpRequest currentRequest, int page) {
        if (currentRequest != null)
            currentRequest.cancel();
        if (application != null && application.getServerConfig().isMusicEnabled()) {
            loadingVideos = true;
            getSearchService().searchKeeng(keySearch, LIMIT_SEARCH, page * LIMIT_SEARCH, "video", mixedResult, true);
        }
    }

    /**
     * Shows the empty container with its progress indicator while hiding the message layout, retry
     * texts, retry button and the separate progressLoading view.
     */
    protected void showLoading() {
        Logger.d(TAG, "showLoading");
        if (activity != null && isAdded() && !activity.isResultVisible()) {
            activity.showResultView();
        }
        if (viewEmpty != null) {
            viewEmpty.setVisibility(View.VISIBLE);
        }
        if (progressEmpty != null) {
            progressEmpty.setVisibility(View.VISIBLE);
        }
        if (llEmptyLayout != null) {
            llEmptyLayout.setVisibility(View.GONE);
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
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for suggestions of type "(song or video)" into suggestResult. The page argument is not
     * sent, so each call repeats the same first request, and it shares the loadingVideos flag.
     */
    protected void loadMoreSuggestions(@Nullable HttpRequest currentRequest, int page) {
        if (currentRequest != null)
            currentRequest.cancel();
        if (application != null && application.getServerConfig().isMusicEnabled()) {
            loadingVideos = true;
            getSearchService().searchSuggestion(keySearch, LIMIT_SEARCH, "(song or video)", suggestResult, true);
        }
    }

    /**
     * These listener callbacks forward directly to the host activity when it is attached.
     */
    @Override
    public void onContactsRefresh() {
        if (activity != null)
            activity.onContactsRefresh();
    }

    @Override
    public void onShowMore() {
        if (activity != null)
            activity.onShowMore();
    }

    /**
     * News search receives the page number itself, not an item offset as in the video, song and
     * channel methods; the request runs only when news is enabled.
     */
    protected void loadMorePlaylists(@Nullable HttpRequest currentRequest, int page) {
        if (currentRequest != null)
            currentRequest.cancel();
        if (application != null && application.getServerConfig().isNewsEnabled()) {
            loadingPlaylists = true;
            getSearchService().searchNews(keySearch, LIMIT_SEARCH, page, playlistResult, true);
        }
    }

    /**
     * Requests Keeng "song" items into songResult with offset page times LIMIT_SEARCH; it marks
     * loadingVideos rather than a flag of its own.
     */
    protected void loadMoreSongs(@Nullable HttpRequest currentRequest, int page) {
        if (currentRequest != null)
            currentRequest.cancel();
        if (application != null && application.getServerConfig().isMusicEnabled()) {
            loadingVideos = true;
            getSearchService().searchKeeng(keySearch, LIMIT_SEARCH, page * LIMIT_SEARCH, "song", songResult, true);
        }
    }

    /**
     * Tiin search passes the page number directly and marks loadingChannels while pending.
     */
    protected void loadMoreTiin(@Nullable HttpRequest currentRequest, int page) {
        if (currentRequest != null)
            currentRequest.cancel();
        if (application != null && application.getServerConfig().isTiinEnabled()) {
            loadingChannels = true;
            getSearchService().searchTiin(keySearch, LIMIT_SEARCH, page, tiinResult, true);
        }
    }

    @Override
    public void onChannelsEmpty() {
        if (activity != null)
            activity.onChannelsEmpty();
    }

    /**
     * Video search uses offset page times LIMIT_SEARCH and the loadingVideoResults flag; it runs
     * only when video is enabled.
     */
    protected void loadMoreVideoResults(@Nullable HttpRequest currentRequest, int page) {
        if (currentRequest != null)
            currentRequest.cancel();
        if (application != null && application.getServerConfig().isVideoEnabled()) {
            loadingVideoResults = true;
            getSearchService().searchVideo(keySearch, LIMIT_SEARCH, page * LIMIT_SEARCH, videoResult, true);
        }
    }

    /**
     * Shows the result list and hides the empty container and the loading view. The
     * hasValidResults argument does not change what is shown.
     */
    protected void showLoadedSuccess(boolean hasValidResults) {
        Logger.d(TAG, "showLoadedSuccess");
        if (activity != null && isAdded() && !activity.isResultVisible()) {
            activity.showResultView();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (viewEmpty != null) {
            viewEmpty.setVisibility(View.GONE);
        }
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * The recent list is shown only when the caller asks for it and the adapter already holds at
     * least one item; with zero items it stays hidden even if requested.
     */
    public void updateRecentVisibility(boolean isShowRecent) {
        if (llRecent != null && recentAdapter != null)
            llRecent.setVisibility(recentAdapter.getItemCount() > 0 && isShowRecent ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEmptyThreads() {
        if (activity != null)
            activity.onEmptyThreads();
    }

    @Override
    public void onVideosEmpty() {
        if (activity != null)
            activity.onVideosEmpty();
    }

    /**
     * Opens the video and saves the query text, not the video itself, as the history entry.
     */
    @Override
    public void onVideoSelected(Video video) {
        if (activity != null && application != null) {
            KeyboardHelper.hideKeyboard(activity);
            application.getAppComponent().settings().openVideo(activity, video);
            SearchHistory searchHistory = new SearchHistory();
            searchHistory.setTarget(keySearch);
            activity.saveSearchHistory(searchHistory);
        }
    }

    /**
     * Runs after onAttach, so activity is set; the application and the tab's position and type are
     * read before setupViews, which depends on application.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        application = (ApplicationController) activity.getApplication();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both arguments default to 0 when absent, and type 0 falls into the history case of
            // showEmptyState.
            position = bundle.getInt("POSITION");
            searchType = bundle.getInt("TYPE");
        }
        setupViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SearchAllActivity; any other host makes this cast throw a
        // ClassCastException.
        this.activity = (SearchAllActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout; ButterKnife then fills the bound fields from it, and
        // the Unbinder is kept for onDestroyView.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Views are unbound first, then the event listener is removed and the subclass clears its
        // results, before the base class tears down the view.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (application != null)
            application.getTabVideoEventDispatcher().removeListener(this);
        clearSearchResults();
        super.onDestroyView();
    }

    @Override
    public void onClearSearch() {
        if (activity != null)
            activity.onClearSearch();
    }

    /**
     * The deferred search runs whenever a query is pending and non-empty; it checks only
     * pendingVisibleLoad and keySearch, not the isVisibleToUser value.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pendingVisibleLoad && ListUtils.isNotEmpty(keySearch)) {
            needsReload = true;
            doSearch();
        }
    }

    @Override
    public void onLoadMore() {
        if (activity != null)
            activity.onLoadMore();
    }

    @Override
    public void onTypeCleared() {
        if (activity != null)
            activity.onTypeCleared();
    }

    @Override
    public void onNoResult() {
        if (activity != null)
            activity.onNoResult();
    }

    /**
     * Only records the clear; isLoadingAny reports true from then on.
     */
    @Override
    public void onSearchCleared() {
        searchCleared = true;
    }

    /**
     * Creates the SearchService on first use and returns the same instance for each later request
     * from this fragment. The synchronized method keeps two concurrent first calls from building
     * two services.
     */
    public synchronized SearchService getSearchService() {
        if (searchService == null)
            synchronized (SearchService.class) {
                searchService = new SearchService();
            }
        return searchService;
    }

    /**
     * Subclasses run their tab's search for keySearch here; this class calls it after setting
     * needsReload to true.
     */
    public abstract void doSearch();

    /**
     * Called when the key changes and from onDestroyView, so it must cope with views that are
     * being unbound.
     */
    public abstract void clearSearchResults();

    /**
     * Prepares the four orderings used by startSearchTask; it has to be called before the first
     * search task, or the task receives nulls.
     */
    protected void initComparators() {
        keyComparator = new Comparator<String>() {
            @Override
            public int compare(String item1, String item2) {
                // Arguments are swapped, so keys sort in reverse alphabetical order ignoring case:
                // compare("apple", "banana") returns a positive value, putting "banana" first.
                return item2.compareToIgnoreCase(item1);
            }
        };
        secondKeyComparator = new Comparator<String>() {
            @Override
            public int compare(String item1, String item2) {
                return item2.compareToIgnoreCase(item1);
            }
        };
        // Orders ContactProvisional items by trimmed, lower-cased display name, A to Z. Any other
        // item or a null name compares as "", which sorts before every non-empty name.
        contactNameComparator = (item1, item2) -> {
            String item1Str = "";
            if (item1 instanceof ContactProvisional) {
                String name1 = ((ContactProvisional) item1).getDisplayName();
                if (name1 != null) {
                    item1Str = name1.trim().toLowerCase(Locale.US);
                }
            }
            String item2Str = "";
            if (item2 instanceof ContactProvisional) {
                String name2 = ((ContactProvisional) item2).getDisplayName();
                if (name2 != null) {
                    item2Str = name2.trim().toLowerCase(Locale.US);
                }
            }


            return item1Str.compareToIgnoreCase(item2Str);
        };

        // Orders items by their thread's latest time, newest first, by comparing id2 against id1.
        // An item that is not a ContactProvisional wrapping a ThreadModel counts as 0, so with
        // positive times it sorts after every thread. Any exception makes the pair compare as
        // equal.
        idComparator = (item1, item2) -> {
            try {
                Long id1 = 0L;
                Long id2 = 0L;
                if (item1 instanceof ContactProvisional) {
                    if (((ContactProvisional) item1).getContact() instanceof ThreadModel) {
                        id1 = ((ThreadModel) ((ContactProvisional) item1).getContact()).getLatestTime();
                    }
                }
                if (item2 instanceof ContactProvisional) {
                    if (((ContactProvisional) item2).getContact() instanceof ThreadModel) {
                        id2 = ((ThreadModel) ((ContactProvisional) item2).getContact()).getLatestTime();
                    }
                }
                return id2.compareTo(id1);
            } catch (Exception ex) {
                return 0;
            }
        };
    }

    /**
     * Subclasses handle an empty query here; onKeySearchUpdated calls it instead of doSearch.
     */
    protected abstract void onEmptyKey();

    /**
     * Channel search uses offset page times LIMIT_SEARCH and the loadingChannelResults flag, and
     * only runs when video is enabled.
     */
    protected void loadMoreChannels(@Nullable HttpRequest currentRequest, int page) {
        if (currentRequest != null)
            currentRequest.cancel();
        if (application != null && application.getServerConfig().isVideoEnabled()) {
            loadingChannelResults = true;
            getSearchService().searchChannel(keySearch, LIMIT_SEARCH, page * LIMIT_SEARCH, channelResult, true);
        }
    }

    /**
     * Routes a tapped local result to a chat or contact screen, then finishes the activity. A
     * ContactProvisional is unwrapped and handled like the object it holds; other item types do
     * nothing.
     */
    @Override
    public void onItemSelected(Object item) {
        if (activity != null && application != null) {
            KeyboardHelper.hideKeyboard(activity);
            if (item instanceof ThreadModel) {
                ActivityNavigator.openThread(activity, (ThreadModel) item);
                // Only threads of type 0 are saved to search history; every thread opened here
                // still finishes the activity.
                if (((ThreadModel) item).getThreadType() == 0) {
                    SearchHistory searchHistory = new SearchHistory();
                    searchHistory.setTarget(item);
                    activity.saveSearchHistory(searchHistory);
                }
                activity.finish();
            } else if (item instanceof Contact) {
                MessageBusiness messageBusiness = application.getMessageBusiness();
                // A contact opens its existing chat thread when one is found for its number,
                // otherwise its detail screen; the history entry is saved in both cases.
                ThreadModel threadModel = messageBusiness.findThreadByNumber(((Contact) item).getNumber());
                if (threadModel == null) {
                    ActivityNavigator.openContactDetail(activity, (Contact) item);
                } else {
                    ActivityNavigator.openThread(activity, threadModel);
                }

                SearchHistory searchHistory = new SearchHistory();
                searchHistory.setTarget(item);
                activity.saveSearchHistory(searchHistory);
                activity.finish();
            } else if (item instanceof ContactProvisional) {
                Object realObject = ((ContactProvisional) item).getContact();
                if (realObject instanceof ThreadModel) {
                    ActivityNavigator.openThread(activity, (ThreadModel) realObject);
                    if (((ThreadModel) realObject).getThreadType() == 0) {
                        SearchHistory searchHistory = new SearchHistory();
                        searchHistory.setTarget(realObject);
                        activity.saveSearchHistory(searchHistory);
                    }
                    activity.finish();
                } else if (realObject instanceof Contact) {
                    MessageBusiness messageBusiness = application.getMessageBusiness();
                    ThreadModel threadModel = messageBusiness.findThreadByNumber(((Contact) realObject).getNumber());
                    if (threadModel == null) {
                        ActivityNavigator.openContactDetail(activity, (Contact) realObject);
                    } else {
                        ActivityNavigator.openThread(activity, threadModel);
                    }
                    SearchHistory searchHistory = new SearchHistory();
                    searchHistory.setTarget(realObject);
                    activity.saveSearchHistory(searchHistory);
                    activity.finish();
                }
            }
        }
    }

    /**
     * Opens the tapped news item in NewsDetailActivity with the fromNetNews flag, then saves the
     * query text as history.
     */
    @Override
    public void onThreadSelected(NewsItem item) {
        if (activity != null) {
            KeyboardHelper.hideKeyboard(activity);
            Intent intent = new Intent(activity, NewsDetailActivity.class);
            intent.putExtra("fromNetNews", true);
            intent.putExtra("KEY_NEWS_ITEM_SELECT", item);
            activity.startActivity(intent);
            SearchHistory searchHistory = new SearchHistory();
            searchHistory.setTarget(keySearch);
            activity.saveSearchHistory(searchHistory);
        }
    }

    /**
     * Unlike the video case, the history entry stores the channel object itself.
     */
    @Override
    public void onChannelSelected(Channel channel) {
        if (activity != null && application != null) {
            KeyboardHelper.hideKeyboard(activity);
            application.getAppComponent().settings().openChannel(activity, channel);
            SearchHistory searchHistory = new SearchHistory();
            searchHistory.setTarget(channel);
            activity.saveSearchHistory(searchHistory);
        }
    }

    /**
     * The channel change events from the tab video dispatcher need no handling on this screen.
     */
    @Override
    public void onChannelAdded(Channel channel) {
    }

    @Override
    public void onChannelRemoved(Channel channel) {
    }

    @Override
    public void onChannelChanged(Channel channel) {
    }

    /**
     * Hands the selected Movie to the settings component and saves the query text as history.
     */
    @Override
    public void onContactSelected(Movie news) {
        if (activity != null && application != null) {
            KeyboardHelper.hideKeyboard(activity);
            application.getAppComponent().settings().setCallback(activity, news);
            SearchHistory searchHistory = new SearchHistory();
            searchHistory.setTarget(keySearch);
            activity.saveSearchHistory(searchHistory);
        }
    }

    /**
     * Movie search uses offset page times LIMIT_SEARCH and marks loadingAlbums; the results go to
     * newsResult.
     */
    protected void loadMoreNews(@Nullable HttpRequest currentRequest, int page) {
        if (currentRequest != null)
            currentRequest.cancel();
        if (application != null && application.getServerConfig().isMovieEnabled()) {
            loadingAlbums = true;
            getSearchService().searchMovie(keySearch, LIMIT_SEARCH, page * LIMIT_SEARCH, newsResult, true);
        }
    }

    /**
     * Opens a Keeng result by its numeric type, then saves the query text as history. An unlisted
     * type opens nothing, but the history entry is still saved.
     */
    @Override
    public void onModelSelected(SearchModel item) {
        if (activity != null && !activity.isFinishing() && item != null) {
            KeyboardHelper.hideKeyboard(activity);
            switch (item.getType()) {
                // Example: type 1 plays a single model; types 2, 101, 20 and 100 play as an album;
                // 3 plays a video; 4 opens the playlist tab; 909 opens the topic tab. Each
                // converts the item to an album model first.
                case 1:
                    activity.playModel(MediaListUtils.convertToAlbumModel(item), false);
                    break;
                case 2:
                case 101:
                    activity.playAlbum(MediaListUtils.convertToAlbumModel(item));
                    break;
                case 3:
                    activity.playVideo(MediaListUtils.convertToAlbumModel(item));
                    break;
                case 4:
                    activity.openPlaylistTab(MediaListUtils.convertToPlaylist(MediaListUtils.convertToAlbumModel(item)));
                    break;
                case 20:
                case 100:
                    activity.playAlbum(MediaListUtils.convertToAlbumModel(item));
                    break;
                case 909:
                    activity.openTopicTab(MediaListUtils.convertToTopicModel(item));
                    break;
            }
            SearchHistory searchHistory = new SearchHistory();
            searchHistory.setTarget(keySearch);
            activity.saveSearchHistory(searchHistory);
        }
    }

    @Override
    public void onTypeSelected(NewsItem item) {
        if (activity != null) {
            Intent intent = new Intent(activity, TiinDetailActivity.class);
            intent.putExtra("fromTiin", false);
            intent.putExtra("module", item);
            activity.startActivity(intent);
            SearchHistory searchHistory = new SearchHistory();
            searchHistory.setTarget(keySearch);
            activity.saveSearchHistory(searchHistory);
        }
    }

    /**
     * Treats the typed label as a phone number. It resolves the label through the contact name
     * resolver, parses it in the user's region, rejects the user's own number and invalid numbers
     * with a toast, and otherwise looks the number up on the server before opening a chat.
     */
    @Override
    public void onLabelSelected(SearchLabel searchLabel) {
        if (activity != null && application != null) {
            KeyboardHelper.hideKeyboard(activity);
            String friendName = ContactNameResolver.getInstance(application).resolveNumber(searchLabel.getLabel());
            // If the resolver finds nothing, the raw label text is parsed instead.
            if (ListUtils.isEmpty(friendName)) {
                friendName = searchLabel.getLabel();
            }
            String myNumber = application.getAccountManager().getRegionCode();
            Phonenumber.PhoneNumber phoneNumber = PhoneNumberHelper.getInstance().parsePhoneNumber(application.getPhoneUtil(), friendName, myNumber);
            if (phoneNumber == null) {
                activity.showToastWithDuration(activity.getString(R.string.msg_not_phone_number), Toast.LENGTH_SHORT);
            } else {
                // The number is formatted in E.164 and then converted to local form, so it can be
                // compared with the account's own number.
                String nationalNumber = application.getPhoneUtil().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                String friendNumber = PhoneNumberHelper.getInstance().toLocalNumber(nationalNumber);
                String myMsisdn = application.getAccountManager().getPhoneNumber();
                if (ListUtils.isNotEmpty(friendNumber) && friendNumber.equals(myMsisdn)) {
                    activity.showToastWithDuration(activity.getString(R.string.msg_not_send_me), Toast.LENGTH_SHORT);
                } else if (!PhoneNumberHelper.getInstance().isValidPhoneNumber(application.getPhoneUtil(), phoneNumber)) {
                    activity.showToastWithDuration(activity.getString(R.string.msg_not_phone_number), Toast.LENGTH_SHORT);
                } else {
                    ArrayList<String> contentValues = new ArrayList<>();
                    contentValues.add(friendNumber);
                    // A waiting dialog is shown until the server callback dismisses it, in
                    // onSuccess or onError.
                    activity.showLoading(null, activity.getString(R.string.waiting));
                    ContactManager.getInstance(application).getContactsInfo(contentValues, new ContactManager.GetContactsCallback() {
                        @Override
                        public void onSuccess(ArrayList<Contact> listContactServer) {
                            if (activity != null && application != null) {
                                activity.dismissLoadingDialog();
                                PhoneBook phoneBook = application.getPhoneBook();
                                if (listContactServer != null && !listContactServer.isEmpty()) {
                                    // When the server knows the number, the first returned contact
                                    // replaces the local entry before the chat for that number is
                                    // opened.
                                    phoneBook.updateContact(listContactServer.get(0), true, true);
                                    ActivityNavigator.openThread(activity, application.getMessageBusiness().findThreadByNumber(friendNumber));
                                } else {
                                    // When the server returns nothing, a local contact with state
                                    // 0 is added and its thread is marked as not a stranger before
                                    // opening it.
                                    Contact mContact = new Contact();
                                    mContact.setNumber(friendNumber);
                                    mContact.setState(0);
                                    phoneBook.addContact(mContact, true);
                                    ThreadModel threadModel = application.getMessageBusiness().findThreadByNumber(friendNumber);
                                    threadModel.setStranger(false);
                                    ActivityNavigator.openThread(activity, threadModel);
                                }
                                // The activity finishes 150 ms later, after the chat has been
                                // launched; the check skips finish if it is already finishing. The
                                // Handler posts to the looper of the thread that runs this
                                // callback.
                                new Handler().postDelayed(() -> {
                                    if (activity != null && !activity.isFinishing()) {
                                        activity.finish();
                                    }
                                }, 150);
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            if (activity != null) {
                                activity.dismissLoadingDialog();
                                activity.showToastWithDuration(activity.getString(R.string.e500_internal_server_error), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the result count on the "all" tab and reports it to the activity's tab at the given
     * position. Example: size 35 is over 20, so the max-result string is used; size 1 uses the
     * singular string with "1".
     */
    protected void updateResultCount(final int size, final int position) {
        if (activity != null && isAdded()) {
            String count = size > LIMIT_SEARCH ? getString(R.string.search_max_result) : String.valueOf(size);
            TextView tvResultCount = this.tvResultCount;
            if (tvResultCount != null) {
                // Only SearchAllFragment shows this label; other tabs hide it, and a size of 0
                // hides it everywhere.
                if (size > 0 && this instanceof SearchAllFragment) {
                    tvResultCount.setVisibility(View.VISIBLE);
                    String resultsString = size == 1 ? getString(R.string.search_tab_result, count) : getString(R.string.search_tab_results, count);
                    tvResultCount.setText(Html.fromHtml(resultsString));
                } else {
                    tvResultCount.setVisibility(View.GONE);
                }
            }
            // The tab count is sent even for a size of 0, so the tab then shows "0".
            activity.updateTabCount(position, count);
        }
    }

    /**
     * Accepts a key change only if its time is strictly newer than the last one. Example: after an
     * event at 1000, another at 1000 is ignored and one at 1005 is applied. An accepted event
     * clears results and either searches now, defers the search, or calls onEmptyKey.
     */
    public void onKeySearchUpdated(KeySearchChangeEvent keySearchChangeEvent) {
        Logger.log(TAG, "updateKeySearch: " + keySearchChangeEvent);
        if (lastKeyUpdate < keySearchChangeEvent.getCurrentTime()) {

            lastKeyUpdate = keySearchChangeEvent.getCurrentTime();
            keySearch = keySearchChangeEvent.getKeySearch();
            clearSearchResults();

            needsReload = true;
            if (this instanceof SearchAllFragment) {
                updateActivityTitle();
            }

            if (ListUtils.isNotEmpty(keySearch)) {
                // Recorded before searching, so a tab that is not visible waits for
                // setUserVisibleHint instead of loading now.
                pendingVisibleLoad = !getUserVisibleHint();
                if (getUserVisibleHint()) {
                    doSearch();
                }
            } else {
                onEmptyKey();
            }

        }
    }
}
