/*
 * Shows paged search results of one type, chosen by searchType, in the single list recentItems.
 * setupViews builds the adapter and, for each type, the list layout, the load-more hook and a
 * KeyedCallback. doSearch then calls that type's loader with currentPage. The callbacks, or
 * onResultsReady for type 2, pass each page to showResults, which replaces or extends recentItems
 * and picks the empty or loaded state. keySearch, needsReload and the loading flags come from
 * SearchFragment, and clearSearchResults cancels pending work and resets those flags.
 */
package com.jalrolix.mocha.module.search.fragment;

import android.os.Bundle;

import com.natcom.superapp.R;

import app.movie.model.Movie;
import app.game.http.HttpRequest;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.model.SearchModel;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.search.activity.SearchAllActivity;
import com.jalrolix.mocha.module.searchcore.adapter.SearchResultAdapter;
import com.jalrolix.mocha.module.search.callback.KeyedCallback;
import com.jalrolix.mocha.module.search.SearchUtils;

import java.util.ArrayList;

public class SearchAllFragment extends SearchFragment {
    /**
     * Page number sent to the loaders. A reload sets it to 0, or to 1 for types 7 and 9, and
     * loadNextPage adds one for each further page.
     */
    int currentPage;
    private SearchResultAdapter adapter;
    private HttpRequest request;
    /**
     * Cleared at the start of every doSearch and set again only by showResults, so a scroll to the
     * end while a page is still loading does not request another one.
     */
    private boolean canLoadMore = false;

    /**
     * Arguments pass through setArguments, so the fragment gets them back when Android re-creates
     * it.
     */
    public static SearchAllFragment newInstance(Bundle args) {
        SearchAllFragment fragment = new SearchAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Each view setup starts with an empty list, and the adapter receives this same list,
        // which showResults and onEmptyKey later change.
        recentItems = new ArrayList<>();

        adapter = new SearchResultAdapter(activity);
        adapter.setItemType(248);
        adapter.setItems(recentItems);
        adapter.setListener(this);
        switch (searchType) {
            // Type 2 gets no load-more hook and no KeyedCallback, and it starts fetching at once
            // through initData.
            case 2:
                BaseRecyclerAdapter.setupRecyclerView(activity, recyclerView, null, adapter, false);
                initData();
                break;
            case 3:
                BaseRecyclerAdapter.setupVerticalListWithDivider(activity, recyclerView, null, adapter, R.drawable.divider_default);
                BaseRecyclerAdapter.setLoadMoreListener(recyclerView, this::loadNextPage);
                // This pattern repeats for every type. onComplete reports the total accumulated
                // across pages, and onError shows the error state only when nothing is listed yet.
                // An answer for another key than the current keySearch (a keyword typed before)
                // is dropped, and results are sorted against keySearch.
                videoResult = new KeyedCallback<ArrayList<Video>>() {
                    @Override
                    public void onComplete() {
                        loadingVideoResults = false;
                        int recentItemsCount = recentItems != null ? recentItems.size() : 0;
                        updateResultCount(recentItemsCount, 3);
                    }

                    @Override
                    public void onError(String error) {
                        initRecentList();
                    }

                    @Override
                    public void onKeyedResult(String key, ArrayList<Video> result) {
                        if (!keySearch.equals(key)) return;
                        SearchUtils.sortVideos(keySearch, result, false);
                        showResults(result);
                    }
                };
                break;
            case 4:
                BaseRecyclerAdapter.setupRecyclerView(activity, recyclerView, null, adapter, true);
                BaseRecyclerAdapter.setLoadMoreListener(recyclerView, this::loadNextPage);
                channelResult = new KeyedCallback<ArrayList<Channel>>() {
                    @Override
                    public void onComplete() {
                        loadingChannelResults = false;
                        int recentItemsCount = recentItems != null ? recentItems.size() : 0;
                        updateResultCount(recentItemsCount, 4);
                    }

                    @Override
                    public void onError(String error) {
                        initRecentList();
                    }

                    @Override
                    public void onKeyedResult(String key, ArrayList<Channel> result) {
                        if (!keySearch.equals(key)) return;
                        SearchUtils.sortChannels(keySearch, result, false);
                        showResults(result);
                    }
                };
                break;
            case 5:
                BaseRecyclerAdapter.setupGridRecycler(activity, recyclerView, null, adapter, 2, R.dimen.padding_16, true);
                BaseRecyclerAdapter.setLoadMoreListener(recyclerView, this::loadNextPage);
                // Type 5 receives Movie lists in newsResult and clears loadingAlbums when it
                // finishes.
                newsResult = new KeyedCallback<ArrayList<Movie>>() {
                    @Override
                    public void onComplete() {
                        loadingAlbums = false;
                        int recentItemsCount = recentItems != null ? recentItems.size() : 0;
                        updateResultCount(recentItemsCount, 5);
                    }

                    @Override
                    public void onError(String error) {
                        initRecentList();
                    }

                    @Override
                    public void onKeyedResult(String key, ArrayList<Movie> result) {
                        if (!keySearch.equals(key)) return;
                        SearchUtils.sortSearchItems(keySearch, result, false);
                        showResults(result);
                    }
                };
                break;
            case 6:
                BaseRecyclerAdapter.setupVerticalListWithDivider(activity, recyclerView, null, adapter, R.drawable.divider_default);
                BaseRecyclerAdapter.setLoadMoreListener(recyclerView, this::loadNextPage);
                // Types 6 and 8 both receive SearchModel lists and both clear the shared
                // loadingVideos flag on completion.
                songResult = new KeyedCallback<ArrayList<SearchModel>>() {
                    @Override
                    public void onComplete() {
                        loadingVideos = false;
                        int recentItemsCount = recentItems != null ? recentItems.size() : 0;
                        updateResultCount(recentItemsCount, 6);
                    }

                    @Override
                    public void onError(String error) {
                        initRecentList();
                    }

                    @Override
                    public void onKeyedResult(String key, ArrayList<SearchModel> result) {
                        if (!keySearch.equals(key)) return;
                        SearchUtils.sortSearchModels(keySearch, result, false, false);
                        showResults(result);
                    }
                };
                break;
            case 7:
                BaseRecyclerAdapter.setupVerticalListWithDivider(activity, recyclerView, null, adapter, R.drawable.divider_default);
                BaseRecyclerAdapter.setLoadMoreListener(recyclerView, this::loadNextPage);
                // Type 7 receives NewsItem lists in playlistResult and clears loadingPlaylists.
                playlistResult = new KeyedCallback<ArrayList<NewsItem>>() {
                    @Override
                    public void onComplete() {
                        loadingPlaylists = false;
                        int recentItemsCount = recentItems != null ? recentItems.size() : 0;
                        updateResultCount(recentItemsCount, 7);
                    }

                    @Override
                    public void onError(String error) {
                        initRecentList();
                    }

                    @Override
                    public void onKeyedResult(String key, ArrayList<NewsItem> result) {
                        if (!keySearch.equals(key)) return;
                        SearchUtils.sortSongs(keySearch, result, false);
                        showResults(result);
                    }
                };
                break;
            case 8:
                BaseRecyclerAdapter.setupVerticalListWithDivider(activity, recyclerView, null, adapter, R.drawable.divider_default);
                BaseRecyclerAdapter.setLoadMoreListener(recyclerView, this::loadNextPage);
                mixedResult = new KeyedCallback<ArrayList<SearchModel>>() {
                    @Override
                    public void onComplete() {
                        loadingVideos = false;
                        int recentItemsCount = recentItems != null ? recentItems.size() : 0;
                        updateResultCount(recentItemsCount, 8);
                    }

                    @Override
                    public void onError(String error) {
                        initRecentList();
                    }

                    @Override
                    public void onKeyedResult(String key, ArrayList<SearchModel> result) {
                        if (!keySearch.equals(key)) return;
                        SearchUtils.sortSearchModels(keySearch, result, false, false);
                        showResults(result);
                    }
                };
                break;
            case 9:
                BaseRecyclerAdapter.setupVerticalListWithDivider(activity, recyclerView, null, adapter, R.drawable.divider_default);
                BaseRecyclerAdapter.setLoadMoreListener(recyclerView, this::loadNextPage);
                // Type 9 also receives NewsItem lists, in tiinResult, and clears loadingChannels.
                tiinResult = new KeyedCallback<ArrayList<NewsItem>>() {
                    @Override
                    public void onComplete() {
                        loadingChannels = false;
                        int recentItemsCount = recentItems != null ? recentItems.size() : 0;
                        updateResultCount(recentItemsCount, 9);
                    }

                    @Override
                    public void onError(String error) {
                        initRecentList();
                    }

                    @Override
                    public void onKeyedResult(String key, ArrayList<NewsItem> result) {
                        if (!keySearch.equals(key)) return;
                        SearchUtils.sortCategories(keySearch, result, false);
                        showResults(result);
                    }
                };
                break;
            // Any other type gets a plain list with no paging and no callback, and doSearch does
            // nothing for it.
            default:
                BaseRecyclerAdapter.setupRecyclerView(activity, recyclerView, null, adapter, false);
                break;
        }
    }

    /**
     * Runs when the keyword becomes empty. It clears the list in place, or creates one if it is
     * null, and refreshes the adapter only once setupViews has created it.
     */
    @Override
    protected void onEmptyKey() {
        if (recentItems == null) {
            recentItems = new ArrayList<>();
        } else {
            recentItems.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each callback's onError ends here. If rows are already listed, for example after a failed
     * next page, they stay on screen and nothing changes.
     */
    protected void initRecentList() {
        if (ListUtils.isEmpty(recentItems)) {
            showErrorState();
        }
    }

    /**
     * Copies the follow flag and follower count onto every listed Channel whose id equals the
     * changed channel's id, then redraws once, and only if at least one row matched. Rows of other
     * types are skipped, and each listed Channel's getId must not be null, since equals is called
     * on it.
     */
    @Override
    public void onChannelChanged(Channel channel) {
        boolean isChanged = false;
        if (ListUtils.isNotEmpty(recentItems)) {
            for (Object o : recentItems) {
                if (o instanceof Channel) {
                    Channel organizationModel = (Channel) o;
                    if (organizationModel.getId().equals(channel.getId())) {
                        organizationModel.setFollow(channel.isFollow());
                        organizationModel.setNumFollow(channel.getNumFollow());
                        isChanged = true;
                    }
                }
            }
            if (isChanged && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called by the list's load-more listener. For example, if currentPage is 0 and the last page
     * held 11 items, canLoadMore is true, so currentPage becomes 1 and doSearch fetches that page.
     */
    public void loadNextPage() {
        Logger.log(TAG, "onLoadMore canLoadMore: " + canLoadMore + ", currentPage: " + currentPage);
        if (canLoadMore) {
            currentPage++;
            doSearch();
        }
    }

    protected void showResults(ArrayList result) {
        // A reload or page 0 replaces the list, and later pages are appended. needsReload is
        // cleared here, so the next page of the same search is appended.
        if (needsReload || currentPage == 0) {
            needsReload = false;
            if (recentItems == null) {
                recentItems = new ArrayList<>();
            } else {
                recentItems.clear();
            }
        }
        if (ListUtils.isNotEmpty(result)) {
            // More pages are expected only when this page held more than 10 items: 11 items allow
            // another load, while 10 stop paging. A null or empty page leaves canLoadMore false,
            // as doSearch left it.
            canLoadMore = result.size() > 10;
            recentItems.addAll(result);
        }
        if (adapter != null) {
            adapter.setKeySearch(keySearch);
            adapter.notifyDataSetChanged();
        }
        // The state is judged from the whole accumulated list rather than this page, so an empty
        // later page keeps the rows and the success view.
        if (ListUtils.isEmpty(recentItems)) {
            showEmptyState();
        } else {
            showLoadedSuccess(false);
        }
    }

    /**
     * Cancels the request and any running search task, first removing this fragment as the task's
     * listener, then resets searchCleared and all six loading flags.
     */
    @Override
    public void clearSearchResults() {
        if (request != null) {
            request.cancel();
        }
        if (searchTask != null) {
            searchTask.setListener(null);
            searchTask.cancel(true);
            searchTask = null;
        }
        searchCleared = false;
        loadingChannelResults = false;
        loadingVideoResults = false;
        loadingPlaylists = false;
        loadingAlbums = false;
        loadingVideos = false;
        loadingChannels = false;
    }

    /**
     * Serves both a fresh search and a next page. If needsReload is set, it shows loading and
     * restarts the paging. Otherwise currentPage keeps the value that loadNextPage set.
     */
    @Override
    public void doSearch() {
        Logger.log(TAG, "doSearch currentTabId: " + searchType + " - keySearch: " + keySearch);
        pendingVisibleLoad = false;
        canLoadMore = false;
        // The history panel is hidden only while the fragment is attached to a live activity
        // reference.
        if (activity != null && isAdded()) {
            activity.showHistory(false);
        }
        if (needsReload) {
            showLoading();
            currentPage = 0;
        }
        switch (searchType) {
            case 2:
                // Type 2 runs a search task rather than a paged loader, so currentPage is not
                // used.
                startSearchTask();
                break;
            case 3:
                loadMoreVideoResults(request, currentPage);
                break;
            case 4:
                loadMoreChannels(request, currentPage);
                break;
            case 5:
                loadMoreNews(request, currentPage);
                break;
            case 6:
                loadMoreSongs(request, currentPage);
                break;
            case 7:
                // Types 7 and 9 number their pages from 1, which overrides the reset to 0 above.
                // Without needsReload, the page number comes from loadNextPage's increment.
                if (needsReload) {
                    currentPage = 1;
                }
                loadMorePlaylists(request, currentPage);
                break;
            case 8:
                loadMoreVideos(request, currentPage);
                break;
            case 9:
                if (needsReload) {
                    currentPage = 1;
                }
                loadMoreTiin(request, currentPage);
                break;
            default:
                break;
        }
    }

    /**
     * Delivers type 2 results. They are dropped when the fragment is detached or the activity is
     * null or destroyed.
     */
    @Override
    public void onResultsReady(String key, ArrayList<Object> result) {
        searchCleared = false;
        if (activity == null || !isAdded() || activity.isDestroyed()) {
            return;
        }
        showResults(result);
        // A null result counts as 0, so the count shows 0 and updateRecentVisibility receives
        // true.
        int mixResultCount = result == null ? 0 : result.size();
        updateResultCount(mixResultCount, 2);
        updateRecentVisibility(mixResultCount == 0);
    }

    /**
     * Passes a tapped result to the host activity, and does nothing when no activity is set.
     */
    @Override
    public void handleResult(Object object) {
        SearchAllActivity searchActivity = activity;
        if (searchActivity != null) {
            searchActivity.onResultClick(object);
        }
    }

    @Override
    public String createTag() {
        return "SearchAllSubmitFragment";
    }
}
