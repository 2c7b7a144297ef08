/*
 * Runs one keyword search across several sources and merges each source's result group into one
 * list, recentItems, which backs searchAdapter. doSearch resets the previous search, calls
 * startSearchTask, and starts the remote loaders in searchOtherSources, normally after a 500 ms
 * delay on searchHandler. The KeyedCallback objects built in setupViews, one per source the server
 * config enables, keep a sorted result in a field when the keyword still matches. Their onComplete
 * then clears that source's loading flag and hands the field to onSearchCompleted.
 * onSearchCompleted places the group through addLoadedData and countItemsBefore, and uses the
 * loading flags, hasLoaded and searchReady to choose between the empty, error and loaded states.
 */
package com.jalrolix.mocha.module.search.fragment;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.PhoneBook;
import app.movie.model.Movie;
import app.game.http.HttpRequest;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.network.restpaser.RestSearchSuggest;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.searchcore.adapter.SearchAdapter;
import com.jalrolix.mocha.module.search.callback.KeyedCallback;
import com.jalrolix.mocha.module.search.model.ContactItems;
import com.jalrolix.mocha.module.search.model.ContactSearchItems;
import com.jalrolix.mocha.module.search.model.FriendItems;
import com.jalrolix.mocha.module.search.model.SearchModelResult;
import com.jalrolix.mocha.module.search.model.SearchResultBase;
import com.jalrolix.mocha.module.search.model.SearchSuggestion;
import com.jalrolix.mocha.module.search.model.SongItems;
import com.jalrolix.mocha.module.search.model.VideoChannelResult;
import com.jalrolix.mocha.module.search.SearchUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Each result field below holds one group per source for the current keyword, and
 * clearSearchResults sets every one of them back to null before a new search starts.
 */
public class SearchAllSuggestFragment extends SearchFragment {

    /**
     * Kept so addLoadedData can scroll back to the first row after each merge.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Set by onResultsReady from the contact search results, and null when those results are
     * empty.
     */
    private ContactSearchItems contactResult;
    /**
     * Shared by the video and channel callbacks, which each fill their own half; addLoadedData
     * later splits the group into two rows.
     */
    private VideoChannelResult videoChannelResult;
    /**
     * Holds the sorted news items from the playlistResult callback, wrapped in FriendItems.
     */
    private FriendItems friendResult;
    /**
     * Holds the sorted Movie results from the newsResult callback, wrapped in ContactItems.
     */
    private ContactItems movieResult;
    /**
     * Built from the suggest groups: docs of a "song" group go to setModels and docs of a "video"
     * group go to setRecentModels.
     */
    private SearchModelResult musicResult;
    /**
     * Holds the sorted news items from the tiinResult callback, wrapped in SongItems.
     */
    private SongItems otherResult;

    private SearchAdapter searchAdapter;
    /**
     * The one "no results" row that addEmptyResultItem may add; keeping the reference lets that
     * method skip adding it a second time.
     */
    private SearchSuggestion sectionHeader;

    /**
     * Created in onActivityCreated; while it is still null, doSearch starts the other sources at
     * once instead of after the delay.
     */
    private Handler searchHandler;
    /**
     * These request handles are passed to the loaders in searchOtherSources and are cancelled,
     * when non-null, in clearSearchResults.
     */
    private HttpRequest contactSearchTask;
    private HttpRequest feedSearchTask;
    private HttpRequest spareSearchTask;
    private HttpRequest videoSearchTask;
    private HttpRequest musicSearchTask;
    private HttpRequest movieSearchTask;

    /**
     * False until the first group of a search reaches onSearchCompleted, which clears the list on
     * that first group.
     */
    private boolean hasLoaded = false;
    /**
     * False from doSearch until searchOtherSources runs, so neither the empty state nor the "no
     * results" row can appear while the remote loaders have not started yet.
     */
    private boolean searchReady = true;

    /**
     * Arguments are attached with setArguments, the usual way for an Android fragment to get data
     * that survives recreation.
     */
    public static SearchAllSuggestFragment newInstance(Bundle bundle) {
        SearchAllSuggestFragment searchAllFragment = new SearchAllSuggestFragment();
        searchAllFragment.setArguments(bundle);
        return searchAllFragment;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // recentItems is the list the adapter shows, so every insert or removal made on it later
        // has to be followed by a matching adapter notification.
        recentItems = new ArrayList<>();
        searchAdapter = new SearchAdapter(activity);
        searchAdapter.setItems(recentItems);
        searchAdapter.setListener(this);
        layoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        BaseRecyclerAdapter.setupRecyclerView(activity, recyclerView, layoutManager, searchAdapter, false);
        // If there is no application object, setup stops here and none of the source callbacks are
        // built.
        ApplicationController app = application;
        if (app == null) return;

        // Both callbacks in this block write into videoChannelResult, so the one that completes
        // second also carries the other's data.
        if (app.getServerConfig().isVideoEnabled()) {
            videoResult = new KeyedCallback<ArrayList<Video>>() {
                @Override
                public void onComplete() {
                    loadingVideoResults = false;
                    // The whole shared group is passed in. If the channels arrived first,
                    // addLoadedData removes the earlier rows and inserts both the videos row and
                    // the channels row again.
                    onSearchCompleted(videoChannelResult);
                    // Reports the video count with the second argument 3, or 0 when no videos were
                    // stored.
                    updateResultCount(videoChannelResult != null && videoChannelResult.getVideos() != null ? videoChannelResult.getVideos().size() : 0, 3);
                }

                @Override
                public void onKeyedResult(String key, ArrayList<Video> result) {
                    // An answer for a keyword typed before is dropped here and in each source
                    // below, since its request may still be running.
                    if (!keySearch.equals(key)) return;
                    // Results are sorted against the current keyword, and only a non-empty list is
                    // stored; an empty answer leaves videoChannelResult as it was.
                    SearchUtils.sortVideos(keySearch, result, true);
                    if (ListUtils.isNotEmpty(result)) {
                        // Created on demand because the channel callback may already have made the
                        // shared group.
                        if (videoChannelResult == null) videoChannelResult = new VideoChannelResult();
                        videoChannelResult.setVideos(result);
                    }
                }

                @Override
                public void onError(String error) {

                }
            };

            channelResult = new KeyedCallback<ArrayList<Channel>>() {
                @Override
                public void onComplete() {
                    // This callback owns loadingChannelResults, and onSearchCompleted counts it as
                    // finished once it is cleared.
                    loadingChannelResults = false;
                    onSearchCompleted(videoChannelResult);
                    updateResultCount(videoChannelResult != null && videoChannelResult.getChannels() != null ? videoChannelResult.getChannels().size() : 0, 4);
                }

                @Override
                public void onKeyedResult(String key, ArrayList<Channel> result) {
                    // Same keyword guard as the video callback; the channels half is filled the
                    // same way.
                    if (!keySearch.equals(key)) return;
                    SearchUtils.sortChannels(keySearch, result, true);
                    if (ListUtils.isNotEmpty(result)) {
                        if (videoChannelResult == null) videoChannelResult = new VideoChannelResult();
                        videoChannelResult.setChannels(result);
                    }
                }

                @Override
                public void onError(String error) {

                }
            };
        }

        if (app.getServerConfig().isNewsEnabled()) {
            playlistResult = new KeyedCallback<ArrayList<NewsItem>>() {
                @Override
                public void onComplete() {
                    // The news source owns the loadingPlaylists flag.
                    loadingPlaylists = false;
                    // When no news matched, friendResult is still null, so onSearchCompleted gets
                    // null and only refreshes the screen state.
                    onSearchCompleted(friendResult);
                    updateResultCount(friendResult != null && friendResult.getFriends() != null ? friendResult.getFriends().size() : 0, 7);
                }

                @Override
                public void onKeyedResult(String key, ArrayList<NewsItem> result) {
                    // The stale-key check and the empty check share one early return, so an empty
                    // answer never replaces friendResult.
                    if (!keySearch.equals(key) || ListUtils.isEmpty(result)) return;

                    SearchUtils.sortSongs(keySearch, result, true);
                    friendResult = new FriendItems(result);
                }

                @Override
                public void onError(String error) {

                }
            };
        }

        if (application.getServerConfig().isMovieEnabled()) {
            newsResult = new KeyedCallback<ArrayList<Movie>>() {
                @Override
                public void onComplete() {
                    // The Movie source owns the loadingAlbums flag.
                    loadingAlbums = false;
                    onSearchCompleted(movieResult);
                    // The movie count is read through getContacts, because the result is wrapped
                    // in ContactItems.
                    updateResultCount(movieResult != null && movieResult.getContacts() != null ? movieResult.getContacts().size() : 0, 5);
                }

                @Override
                public void onKeyedResult(String key, ArrayList<Movie> result) {
                    if (!keySearch.equals(key)) return;
                    SearchUtils.sortSearchItems(keySearch, result, true);
                    if (ListUtils.isNotEmpty(result)) {
                        movieResult = new ContactItems(result);
                    }
                }

                @Override
                public void onError(String error) {

                }
            };
        }

        if (application.getServerConfig().isSuggestEnabled()) {
            suggestResult = new KeyedCallback<ArrayList<RestSearchSuggest.Group>>() {
                @Override
                public void onComplete() {
                    // The suggest source owns the loadingVideos flag.
                    loadingVideos = false;
                    onSearchCompleted(musicResult);
                    // Two counts are reported from one group: the song models with 6 and the video
                    // models with 8.
                    updateResultCount(musicResult != null && musicResult.getModels() != null ? musicResult.getModels().size() : 0, 6);
                    updateResultCount(musicResult != null && musicResult.getRecentModels() != null ? musicResult.getRecentModels().size() : 0, 8);
                }

                @Override
                public void onKeyedResult(String key, ArrayList<RestSearchSuggest.Group> result) {
                    if (keySearch.equals(key) && ListUtils.isNotEmpty(result)) {
                        // Each group is handled on its own, so one malformed entry does not stop
                        // the groups after it.
                        for (int i = 0; i < result.size(); i++) {
                            // Entries with no doclist, or with empty docs, are skipped before
                            // groupValue is read.
                            if (result.get(i) == null || result.get(i).doclist == null) continue;
                            if (!ListUtils.isNotEmpty(result.get(i).doclist.docs)) continue;
                            // With the literal on the left, a null groupValue simply fails the
                            // match; groups other than "song" and "video" are ignored.
                            if ("song".equals(result.get(i).groupValue)) {
                                SearchUtils.sortSearchModels(keySearch, result.get(i).doclist.docs, true, false);
                                if (ListUtils.isNotEmpty(result.get(i).doclist.docs)) {
                                    if (musicResult == null) musicResult = new SearchModelResult();
                                    musicResult.setModels(result.get(i).doclist.docs);
                                }
                            } else if ("video".equals(result.get(i).groupValue)) {
                                SearchUtils.sortSearchModels(keySearch, result.get(i).doclist.docs, true, false);
                                if (ListUtils.isNotEmpty(result.get(i).doclist.docs)) {
                                    if (musicResult == null) musicResult = new SearchModelResult();
                                    musicResult.setRecentModels(result.get(i).doclist.docs);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(String error) {

                }
            };

        }

        // Contacts are loaded only when the phone book has none yet, so setting the views up again
        // does not reload them.
        PhoneBook phoneBook = application.getPhoneBook();

        if (!phoneBook.hasContacts()) {
            phoneBook.loadContacts();
        }

        application.getGroupManager().loadGroups();


        initComparators();

        if (application.getServerConfig().isTiinEnabled()) {
            tiinResult = new KeyedCallback<ArrayList<NewsItem>>() {
                @Override
                public void onComplete() {
                    // The Tiin source owns the loadingChannels flag.
                    loadingChannels = false;
                    onSearchCompleted(otherResult);
                    updateResultCount(otherResult != null && otherResult.getSongs() != null ? otherResult.getSongs().size() : 0, 9);
                }

                @Override
                public void onKeyedResult(String key, ArrayList<NewsItem> result) {
                    if (keySearch.equals(key) && ListUtils.isNotEmpty(result)) {
                        // Only a matching, non-empty answer is sorted and wrapped; otherwise
                        // otherResult stays null for this search.
                        SearchUtils.sortCategories(keySearch, result, true);
                        otherResult = new SongItems(result);
                    }
                }

                @Override
                public void onError(String error) {

                }
            };
        }

    }


    /**
     * Clears the list in place instead of replacing it, so the list object given to
     * searchAdapter.setItems in setupViews stays in use.
     */
    @Override
    protected void onEmptyKey() {
        if (recentItems == null) {
            recentItems = new ArrayList<>();
        } else {
            recentItems.clear();
        }
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is bound to the looper of the thread running onActivityCreated, the main
        // thread, so searchRunnable runs there.
        searchHandler = new Handler();
    }

    /**
     * Called first by doSearch; it resets the result fields, the request handles and the flags so
     * nothing from the previous keyword is carried forward.
     */
    @Override
    public void clearSearchResults() {
        contactResult = null;
        videoChannelResult = null;
        friendResult = null;
        movieResult = null;
        musicResult = null;
        otherResult = null;
        // Dropping the header reference lets addEmptyResultItem build a fresh header for the new
        // keyword.
        sectionHeader = null;

        if (contactSearchTask != null) {
            contactSearchTask.cancel();
        }
        if (feedSearchTask != null) {
            feedSearchTask.cancel();
        }
        if (spareSearchTask != null) {
            spareSearchTask.cancel();
        }
        if (videoSearchTask != null) {
            videoSearchTask.cancel();
        }

        if (musicSearchTask != null) {
            musicSearchTask.cancel();
        }
        if (movieSearchTask != null) {
            movieSearchTask.cancel();
        }

        // The listener is removed before the task is cancelled so that a late answer from the old
        // task has no listener to reach.
        if (searchTask != null) {
            searchTask.setListener(null);
            searchTask.cancel(true);
            searchTask = null;
        }

        // With hasLoaded false, the first group of the next search clears recentItems before it is
        // inserted.
        hasLoaded = false;
        // searchCleared false makes onSearchCompleted count the contact source as finished.
        searchCleared = false;
        // The six flags below are the ones onSearchCompleted checks to count finished sources.
        loadingChannelResults = false;
        loadingVideoResults = false;
        loadingPlaylists = false;
        loadingAlbums = false;
        loadingVideos = false;
        loadingChannels = false;
    }

    @Override
    public void doSearch() {
        pendingVisibleLoad = false;
        Logger.info(TAG, "doSearch keySearch: " + keySearch);

        if (activity != null && isAdded()) {
            activity.setSearching(false);
        }


        // Old results are cleared before the loading view is shown, so no group from the previous
        // keyword can be merged after it.
        clearSearchResults();
        showLoading();

        // Set before the contact search starts, so an early contact answer cannot show the empty
        // state before the remote sources have been started.
        searchReady = false;
        startSearchTask();

        if (searchHandler != null) {
            // Removing the pending runnable first acts as a debounce. Two calls 200 ms apart leave
            // one pending run, which starts the remote sources 500 ms after the second call.
            searchHandler.removeCallbacks(searchRunnable);
            searchHandler.postDelayed(searchRunnable, 500);
        } else {
            searchOtherSources();
        }
    }

    /**
     * Every source ends here, including contacts, which arrive through onResultsReady. It merges
     * the group into recentItems and then chooses which screen state to show.
     */
    private void onSearchCompleted(Serializable serializable) {
        if (serializable != null) {
            Logger.debug(TAG, "onSearchCompleted " + serializable.getClass().getCanonicalName());
        } else {
            Logger.debug(TAG, "onSearchCompleted serializable is null");
        }
        // The list is cleared on the first group of a search, or whenever the activity asks for a
        // reset; hasLoaded then stays true until clearSearchResults.
        boolean isClearData = !hasLoaded || activity.shouldReset();
        hasLoaded = true;
        // dataRecent is the same list object as recentItems, so addLoadedData's changes show up in
        // recentItems.
        ArrayList<Object> dataRecent = recentItems;
        if (searchAdapter != null) {
            searchAdapter.setKeyword(keySearch);
        }
        addLoadedData(searchAdapter, dataRecent, serializable, isClearData, true);
        // While the activity asks for a reset, the list is still merged but no state view changes.
        if (!activity.shouldReset()) {
            // Despite its name, loadingCount ends up counting sources that are no longer loading.
            // It runs from 0 to 7, with contacts counted when searchCleared is false.
            int loadingCount;
            if (searchCleared) {
                loadingCount = 0;
            } else {
                loadingCount = 1;
            }
            if (!loadingChannelResults) {
                loadingCount = loadingCount + 1;
            }

            if (!loadingVideoResults) {
                loadingCount = loadingCount + 1;
            }

            if (!loadingPlaylists) {
                loadingCount = loadingCount + 1;
            }

            if (!loadingAlbums) {
                loadingCount = loadingCount + 1;
            }

            if (!loadingVideos) {
                loadingCount = loadingCount + 1;
            }

            if (!loadingChannels) {
                loadingCount = loadingCount + 1;
            }
            // The empty state needs no source loading and searchReady true, so a group that
            // arrives before searchOtherSources has run cannot show it.
            if (ListUtils.isEmpty(recentItems) && !isLoadingAny() && searchReady) {
                if (NetworkUtils.isConnected(activity)) {
                    showEmptyState();
                } else {
                    showErrorState();
                }
            } else if (loadingCount > 3 && ListUtils.isNotEmpty(recentItems)) {
                // A new Handler is made on each call, so earlier posts are not removed and several
                // finished groups may each schedule showLoadedSuccess.
                new Handler().postDelayed(() -> {
                    showLoadedSuccess(true);
                }, 250);
            }
        }
    }

    @Override
    public void onResultsReady(String keyword, ArrayList<Object> results) {
        // Set before the early return, so even an answer that is ignored makes contacts count as
        // finished.
        searchCleared = false;
        if (activity == null || !isAdded() || activity.shouldReset()) {
            return;
        }
        contactResult = null;
        // An empty answer leaves contactResult null, and onSearchCompleted then only updates the
        // state.
        if (ListUtils.isNotEmpty(results)) {
            contactResult = new ContactSearchItems();
            contactResult.setItems(results);
        }

        onSearchCompleted(contactResult);
        updateResultCount(contactResult != null && contactResult.getItems() != null ? contactResult.getItems().size() : 0, 2);
    }

    // Position at which the given result group is inserted; -1 for an unknown group type.
    private int countItemsBefore(ArrayList<Object> dataRecent, Serializable result, Serializable videoChannelResults, Serializable resultNews, Serializable resultMovies, Serializable resultSongs, Serializable resultTiins, Serializable serializable) {
        // The count starts at 0, so a contact group is always placed at index 0.
        int itemsBefore = 0;
        if (serializable instanceof ContactSearchItems) {
            // contacts always go first
        } else if (serializable instanceof VideoChannelResult) {
            // When the group matches the current position, only the contact row, if there is one,
            // comes before it, so the group lands at index 0 or 1.
            if (videoChannelResults != null && position == 238) {
                if (result instanceof SearchResultBase) {
                    itemsBefore = 1;
                }
            } else {
                // Otherwise the group goes after one contact row and after every other group
                // currently held. Example: contacts present, friendResult getCount 2 and
                // movieResult getCount 3 gives 1+2+3=6.
                if (result instanceof SearchResultBase) {
                    itemsBefore++;
                }
                if (resultNews instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultNews).getCount();
                }
                if (resultMovies instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultMovies).getCount();
                }
                if (resultSongs instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultSongs).getCount();
                }
                if (resultTiins instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultTiins).getCount();
                }
            }

        } else if (serializable instanceof FriendItems) {
            // The same two rules follow for each group type: it comes first after contacts on its
            // own position, and otherwise after all the others.
            if (resultNews != null && position == 240) {
                if (result instanceof SearchResultBase) {
                    itemsBefore = 1;
                }
            } else {
                if (result instanceof SearchResultBase) {
                    itemsBefore++;
                }
                if (videoChannelResults instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) videoChannelResults).getCount();
                }
                if (resultMovies instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultMovies).getCount();
                }
                if (resultSongs instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultSongs).getCount();
                }
                if (resultTiins instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultTiins).getCount();
                }
            }
        } else if (serializable instanceof ContactItems) {
            if (resultMovies != null && position == 239) {
                if (result instanceof SearchResultBase) {
                    itemsBefore = 1;
                }
            } else {
                if (result instanceof SearchResultBase) {
                    itemsBefore++;
                }
                if (videoChannelResults instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) videoChannelResults).getCount();
                }
                if (resultNews instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultNews).getCount();
                }
                if (resultSongs instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultSongs).getCount();
                }
                if (resultTiins instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultTiins).getCount();
                }
            }
        } else if (serializable instanceof SearchModelResult) {
            if (resultSongs != null && position == 241) {
                if (result instanceof SearchResultBase) {
                    itemsBefore = 1;
                }
            } else {
                if (result instanceof SearchResultBase) {
                    itemsBefore++;
                }
                if (videoChannelResults instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) videoChannelResults).getCount();
                }
                if (resultNews instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultNews).getCount();
                }
                if (resultMovies instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultMovies).getCount();
                }
                if (resultTiins instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultTiins).getCount();
                }
            }
        } else if (serializable instanceof SongItems) {
            if (resultTiins != null && position == 268) {
                if (result instanceof SearchResultBase) {
                    itemsBefore = 1;
                }
            } else {
                if (result instanceof SearchResultBase) {
                    itemsBefore++;
                }
                if (videoChannelResults instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) videoChannelResults).getCount();
                }
                if (resultNews instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultNews).getCount();
                }
                if (resultMovies instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultMovies).getCount();
                }
                if (resultSongs instanceof SearchResultBase) {
                    itemsBefore += ((SearchResultBase) resultSongs).getCount();
                }
            }
        } else {
            // A null or unrecognised group yields -1, which addLoadedData treats as "insert
            // nothing, refresh all".
            itemsBefore = -1;
        }


        // Other groups' counts may include groups not in the list yet, so the index is clamped; in
        // the example of 6 against a list of 4 rows, it becomes 4.
        if (dataRecent != null && itemsBefore > dataRecent.size()) {
            itemsBefore = dataRecent.size();
        }
        return itemsBefore;
    }

    /**
     * Replaces the list's row of the incoming group type with the new group, at the index
     * countItemsBefore gives, and then tells the adapter the smallest change it can.
     */
    protected void addLoadedData(SearchAdapter mAdapter, ArrayList<Object> listLoadedData, Serializable serializable, boolean isClearData, boolean isLoadMore) {
        Logger.debug(TAG, "onLoadDataSuccess isClearData: " + isClearData);

        if (listLoadedData == null) {
            listLoadedData = new ArrayList<>();
        }

        // Clearing notifies the adapter at once, so the removal loop below runs on an empty list
        // and removes nothing.
        if (isClearData) {
            listLoadedData.clear();
            if (mAdapter != null) {
                mAdapter.setKeyword(keySearch);
                mAdapter.notifyDataSetChanged();
            }
        }

        if (ListUtils.isNotEmpty(listLoadedData)) {
            // The loop walks backwards, so removing index i does not shift the rows still to be
            // checked; each removal is reported at its own index.
            for (int i = listLoadedData.size() - 1; i >= 0; i--) {
                // Only rows of the same type as the incoming group are removed; for a
                // VideoChannelResult this drops both the videos row and the channels row.
                if (serializable instanceof ContactSearchItems && listLoadedData.get(i) instanceof ContactSearchItems) {
                    listLoadedData.remove(i);
                    if (mAdapter != null) {
                        mAdapter.notifyItemRemoved(i);
                    }
                } else if (serializable instanceof VideoChannelResult && listLoadedData.get(i) instanceof VideoChannelResult) {
                    listLoadedData.remove(i);
                    if (mAdapter != null) {
                        mAdapter.notifyItemRemoved(i);
                    }
                } else if (serializable instanceof FriendItems && listLoadedData.get(i) instanceof FriendItems) {
                    listLoadedData.remove(i);
                    if (mAdapter != null) {
                        mAdapter.notifyItemRemoved(i);
                    }
                } else if (serializable instanceof ContactItems && listLoadedData.get(i) instanceof ContactItems) {
                    listLoadedData.remove(i);
                    if (mAdapter != null) {
                        mAdapter.notifyItemRemoved(i);
                    }
                } else if (serializable instanceof SearchModelResult && listLoadedData.get(i) instanceof SearchModelResult) {
                    listLoadedData.remove(i);
                    if (mAdapter != null) {
                        mAdapter.notifyItemRemoved(i);
                    }
                } else if (serializable instanceof SongItems && listLoadedData.get(i) instanceof SongItems) {
                    listLoadedData.remove(i);
                    if (mAdapter != null) {
                        mAdapter.notifyItemRemoved(i);
                    }
                }
            }
        }
        // The index uses the current result fields, not the rows already in the list.
        int itemsBefore = countItemsBefore(listLoadedData, contactResult, videoChannelResult, friendResult, movieResult, musicResult, otherResult, serializable);

        // Decided before the clamp: an index equal to the size, meaning an append, or equal to -1
        // falls back to notifyDataSetChanged instead of a range insert.
        boolean needInserted = itemsBefore < listLoadedData.size() && itemsBefore >= 0;

        if (itemsBefore > listLoadedData.size()) {
            itemsBefore = listLoadedData.size();
        }
        int sizeBeforeAdd = listLoadedData.size();
        // The contains check keeps the same group object from being inserted twice.
        if (serializable != null && !listLoadedData.contains(serializable)) {

            // Both rows are added at the same index, so the videos row, added second, ends up
            // above the channels row. With index 1, channels first sit at 1 and then move to 2.
            if (serializable instanceof VideoChannelResult) {
                VideoChannelResult videoChannelResult = (VideoChannelResult) serializable;
                if (videoChannelResult.getChannels() != null) {
                    VideoChannelResult channelResult = new VideoChannelResult();
                    channelResult.setChannels(videoChannelResult.getChannels());
                    listLoadedData.add(itemsBefore, channelResult);
                }
                if (videoChannelResult.getVideos() != null) {
                    VideoChannelResult largeResult = new VideoChannelResult();
                    largeResult.setVideos(videoChannelResult.getVideos());
                    listLoadedData.add(itemsBefore, largeResult);
                }
            } else {
                listLoadedData.add(itemsBefore, serializable);
            }
        }
        // 0, 1 or 2 rows, where 2 is a split video and channel group.
        int insertedCount = listLoadedData.size() - sizeBeforeAdd;
        // Called before the adapter notification below; a header inserted there falls back to a
        // full refresh.
        addEmptyResultItem();
        if (listLoadedData.size() != sizeBeforeAdd + insertedCount) {
            needInserted = false;
        }
        if (mAdapter != null) {
            mAdapter.setKeyword(keySearch);
            if (needInserted) {
                Logger.debug(TAG, "onLoadDataSuccess notifyItemInserted " + itemsBefore);
                mAdapter.notifyItemRangeInserted(itemsBefore, insertedCount);
            } else {
                Logger.debug(TAG, "onLoadDataSuccess notifyDataSetChanged " + itemsBefore);
                mAdapter.notifyDataSetChanged();
            }
        }
        if (layoutManager != null) {
            // The list is scrolled back to the first row after every merge, even when nothing was
            // inserted.
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * Kept as a field so doSearch's removeCallbacks matches the same Runnable instance that it
     * posted.
     */
    private Runnable searchRunnable = () -> {
        Logger.debug(TAG, "doSearchRunnable");
        searchOtherSources();
    };

    @Override
    public void handleResult(Object result) {
        // Results are handed to the hosting activity, and dropped when the fragment has none.
        if (activity != null) {
            activity.handleResult(result);
        }
    }

    @Override
    public String createTag() {
        return "SearchAllSuggestFragment";
    }

    /**
     * Runs once per search, through searchRunnable or directly from doSearch. Each case starts the
     * same four loaders at offset 0 and differs only in the order they are started; the news and
     * Tiin loaders, whose callbacks this fragment sets up, start after them.
     */
    private void searchOtherSources() {
        Logger.debug(TAG, "searchOther source: " + position);

        // Set before the loaders start, so callbacks completing after this point may show the
        // empty state or add the "no results" row.
        searchReady = true;
        switch (position) {
            case 241 -> {
                loadMoreSuggestions(musicSearchTask, 0);
                loadMoreVideoResults(contactSearchTask, 0);
                loadMoreChannels(feedSearchTask, 0);
                loadMoreNews(videoSearchTask, 0);
            }
            case 240 -> {
                loadMoreVideoResults(contactSearchTask, 0);
                loadMoreChannels(feedSearchTask, 0);
                loadMoreNews(videoSearchTask, 0);
                loadMoreSuggestions(musicSearchTask, 0);
            }
            case 239 -> {
                loadMoreNews(videoSearchTask, 0);
                loadMoreVideoResults(contactSearchTask, 0);
                loadMoreChannels(feedSearchTask, 0);
                loadMoreSuggestions(musicSearchTask, 0);
            }
            case 268 -> {
                loadMoreVideoResults(contactSearchTask, 0);
                loadMoreChannels(feedSearchTask, 0);
                loadMoreNews(videoSearchTask, 0);
                loadMoreSuggestions(musicSearchTask, 0);
            }
            default -> {
                loadMoreVideoResults(contactSearchTask, 0);
                loadMoreChannels(feedSearchTask, 0);
                loadMoreNews(videoSearchTask, 0);
                loadMoreSuggestions(musicSearchTask, 0);
            }
        }
        loadMorePlaylists(spareSearchTask, 0);
        loadMoreTiin(movieSearchTask, 0);

        // When no rows exist and nothing is loading right after the loaders are started, the empty
        // or error state is set here instead of waiting for a callback.
        if (ListUtils.isEmpty(recentItems) && !isLoadingAny() && searchReady) {
            if (NetworkUtils.isConnected(activity)) {
                showEmptyState();
            } else {
                showErrorState();
            }
        }
    }

    /**
     * Adds at most one "no results" row per search, and only when rows already exist, no source is
     * loading and searchReady is true.
     */
    private void addEmptyResultItem() {
        if (application == null || !ListUtils.isNotEmpty(recentItems) || isLoadingAny() || !searchReady) {
            return;
        }
        // The header reference is null after clearSearchResults, so a new search always builds a
        // fresh header.
        if (!recentItems.contains(sectionHeader)) {
            // Only the group tied to the current position gets a header; any other position adds
            // nothing.
            switch (position) {
                case 247 -> {
                    if (contactResult == null) {
                        sectionHeader = new SearchSuggestion(application.getString(R.string.search_tab_chat), application.getString(R.string.no_results_found_contact, keySearch), 1);
                        // The contact header goes at index 0, because no contact row exists in
                        // this case.
                        recentItems.add(0, sectionHeader);
                    }
                }
                case 238 -> {
                    // A video header is added when no videos matched, even if channels did.
                    if (videoChannelResult == null || ListUtils.isEmpty(videoChannelResult.getVideos())) {
                        sectionHeader = new SearchSuggestion(application.getString(R.string.search_tab_video), application.getString(R.string.no_results_found_video, keySearch), 2);
                        // The header is placed right after the contact row when there is one
                        // (index 1), otherwise at the top (index 0).
                        recentItems.add((contactResult != null ? 1 : 0), sectionHeader);
                    }
                }
                case 239 -> {
                    if (movieResult == null) {
                        sectionHeader = new SearchSuggestion(application.getString(R.string.search_tab_movies), application.getString(R.string.no_results_found_movies, keySearch), 4);
                        recentItems.add((contactResult != null ? 1 : 0), sectionHeader);
                    }
                }
                case 241 -> {
                    if (musicResult == null) {
                        sectionHeader = new SearchSuggestion(application.getString(R.string.search_tab_music), application.getString(R.string.no_results_found_music, keySearch), 5);
                        recentItems.add((contactResult != null ? 1 : 0), sectionHeader);
                    }
                }
                default -> {
                }
            }
        }
    }

}
