/*
 * Drives the "@keyword query" suggestion panel above a chat input. As the text changes, it either
 * lists the keyword items that match or, once a keyword and a space are typed, loads songs (top
 * list or search) or videos into a recycler. init must run before onTextChanged, because it builds
 * typingItems from the thread and binds the views; release drops the listener and the spinner and
 * cancels the tagged requests. All results pass through showItems into one TypingItemAdapter
 * wrapped with a header. Taps come back through the ItemListener methods, which send a music
 * invite or hand a video to the TypingListener, then clear the input.
 */
package com.jalrolix.mocha.helper.messaging;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.StrangerMusicManager;
import c.g.b.menu.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.adapter.message.TypingItemAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.SearchQuery;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.message.CodeLabel;
import com.jalrolix.mocha.helper.ContactNameResolver;
import com.jalrolix.mocha.helper.KeyboardHelper;
import com.jalrolix.mocha.helper.SearchQueryHelper;
import com.jalrolix.mocha.helper.VolleyRequestManager;
import com.jalrolix.mocha.helper.action.MediaDetailHelper;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.restful.ResfulSearchQueryObj;
import com.jalrolix.mocha.restful.RestTopModel;
import com.jalrolix.mocha.ui.MaterialProgressBar;
import com.jalrolix.mocha.ui.chatviews.MultiLineEdittextTag;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;

import java.util.ArrayList;

public class TypingManager implements TypingItemAdapter.ItemListener {

    private static final String TAG = TypingManager.class.getSimpleName();

    /**
     * Host screen used for layout managers, loading dialogs, toasts, keyboard hiding and music
     * invites.
     */
    private BaseSlidingFragmentActivity activity;

    private ApplicationController appController;

    private String currentKeyword;

    private String currentQuery;

    private LinearLayoutManager verticalLayoutManager;

    private LinearLayoutManager horizontalLayoutManager;

    private TypingListener listener;

    private TypingItemAdapter adapter;

    private HeaderFooterAdapter headerAdapter;

    private View headerView;

    /**
     * Backing list for media and search results handed to the adapter; cleared and refilled by
     * every show method.
     */
    private ArrayList<Object> displayItems = new ArrayList<>();

    /**
     * Rebuilt by initTypingItems on each init; every label is lowercase and is matched against
     * lowercased input.
     */
    private ArrayList<CodeLabel> typingItems = new ArrayList<>();

    private ArrayList<CodeLabel> filteredItems = new ArrayList<>();

    /**
     * Cached top songs: once filled, an empty song query reuses them without a network call.
     */
    private ArrayList<MediaModel> topSongs = new ArrayList<>();

    private View rootView;

    private RecyclerView recyclerView;

    private MaterialProgressBar progressBar;

    private TextView emptyText;

    private MultiLineEdittextTag inputText;

    private ThreadModel threadModel;

    public TypingManager(ApplicationController appController) {
        this.appController = appController;
    }

    private void showEmptyState() {
        if (progressBar != null) {
            progressBar.setStart(false);
            progressBar.setVisibility(View.GONE);
        }
        emptyText.setVisibility(View.VISIBLE);
        displayItems.clear();
        showItems(displayItems, false);
    }

    private ArrayList<CodeLabel> filterTypingItems(String keyword) {
        ArrayList<CodeLabel> filtered = new ArrayList<>();
        for (CodeLabel item : typingItems) {
            if (item.getLabel().contains(keyword)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    private void hideEmptyState() {
        if (progressBar != null) {
            progressBar.setStart(false);
            progressBar.setVisibility(View.GONE);
        }
        emptyText.setVisibility(View.GONE);
    }

    private void initTypingItems() {
        typingItems = new ArrayList<>();
        if (threadModel == null) {
            return;
        }
        if (threadModel.getThreadType() == 3) {
            typingItems.add(new CodeLabel(1, "@music", R.drawable.ic_typing_music, R.string.typing_item_music));
        } else {
            typingItems.add(new CodeLabel(1, "@music", R.drawable.ic_typing_music, R.string.typing_item_music));
            if (appController.getServerConfig().isVideoEnabled()) {
                typingItems.add(new CodeLabel(2, "@video", R.drawable.ic_typing_video, R.string.typing_item_video));
            }
        }
    }

    /**
     * Cancels queued top-song and search requests by tag before issuing a new one. An empty query
     * shows top songs, from cache if present; otherwise the song search is run and its results are
     * sorted.
     */
    private void loadSongs(String query) {
        VolleyRequestManager.getInstance(appController).cancelPendingRequests("TAG_GET_TOP_SONG");
        VolleyRequestManager.getInstance(appController).cancelPendingRequests("TAG_SEARCH_SONG");
        if (TextUtils.isEmpty(query)) {
            if (topSongs.isEmpty()) {
                KeengApi keengApi = new KeengApi();
                keengApi.getTopSongs(30, 1, new Response.Listener<RestTopModel>() {
                    @Override
                    public void onResponse(RestTopModel response) {
                        if (response == null || response.getData() == null || response.getData().isEmpty()) {
                            showEmptyState();
                        } else {
                            // Stored so later empty queries skip the request.
                            topSongs = response.getData();
                            showTopSongs();
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error(TAG, "VolleyError", error);
                        showEmptyState();
                    }
                });
            } else {
                showTopSongs();
            }
        } else {
            KeengApi keengApi = new KeengApi();

            keengApi.searchSong(query, new Response.Listener<ResfulSearchQueryObj>() {
                @Override
                public void onResponse(ResfulSearchQueryObj response) {
                    ArrayList<SearchQuery> songsResult = parseSearchQueries(response, query);
                    showSearchResults(songsResult);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error(TAG, "VolleyError", error);
                    showEmptyState();
                }
            });
        }
    }

    /**
     * Acts only while the panel is visible, so repeated calls while hidden neither cancel again
     * nor notify the listener with mode 2.
     */
    private void hideTypingView() {
        if (rootView.getVisibility() == View.VISIBLE) {
            VolleyRequestManager.getInstance(appController).cancelPendingRequests("TAG_GET_LIST_WATCH_VIDEO");
            VolleyRequestManager.getInstance(appController).cancelPendingRequests("TAG_SEARCH_VIDEO");
            VolleyRequestManager.getInstance(appController).cancelPendingRequests("TAG_GET_TOP_SONG");
            VolleyRequestManager.getInstance(appController).cancelPendingRequests("TAG_SEARCH_SONG");
            rootView.setVisibility(View.GONE);
            if (listener != null) {
                listener.setTypingMode(2);
            }
        }
    }

    /**
     * Exact match on the label; the caller lowercases the keyword first.
     */
    private CodeLabel findTypingItem(String keyword) {
        for (CodeLabel item : typingItems) {
            if (item.getLabel().equals(keyword)) {
                return item;
            }
        }
        return null;
    }

    public void init(BaseSlidingFragmentActivity activity, ThreadModel threadModel, View rootView, MultiLineEdittextTag inputText, TypingListener listener) {
        this.activity = activity;
        this.threadModel = threadModel;
        initTypingItems();
        this.rootView = rootView;
        this.listener = listener;
        this.inputText = inputText;
        recyclerView = this.rootView.findViewById(R.id.typing_manager_recycler_view);
        progressBar = this.rootView.findViewById(R.id.typing_manager_progress);
        emptyText = this.rootView.findViewById(R.id.typing_manager_empty_text);
        // Giving the panel a click listener makes it clickable, so taps on empty areas of it are
        // consumed here and only logged.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "parent click listener");
            }
        });
        verticalLayoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        horizontalLayoutManager = new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false);
        adapter = new TypingItemAdapter(appController, this);
        headerAdapter = new HeaderFooterAdapter(adapter);
        View headerTyping = LayoutInflater.from(appController).inflate(R.layout.item_upload_song_typing, null);
        headerView = headerTyping.findViewById(R.id.viewHeader);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TypingManager.this.listener != null) {
                    TypingManager.this.listener.onHeaderClick();
                }
            }
        });
        headerView.setVisibility(View.GONE);
        headerAdapter.addHeaderView(headerTyping);
        adapter.setItems(new ArrayList<>());
        recyclerView.setAdapter(headerAdapter);
        recyclerView.addOnScrollListener(appController.createListScrollListener((RecyclerView.OnScrollListener) null));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(horizontalLayoutManager);
    }

    /**
     * Same as showVideos but also forces the upload header hidden for search results.
     */
    private void showSearchVideos(ArrayList<MediaModel> videosResult) {
        if (videosResult == null || videosResult.isEmpty()) {
            showEmptyState();
        } else {
            hideEmptyState();
            displayItems.clear();
            displayItems.addAll(videosResult);
            showItems(displayItems, false);
            headerView.setVisibility(View.GONE);
        }
    }

    private void showTopSongs() {
        hideEmptyState();
        displayItems.clear();
        displayItems.addAll(topSongs);
        showItems(displayItems, false);
    }

    /**
     * Empties the input, then reports typing mode 3 to the listener.
     */
    private void clearInput() {
        inputText.setText("");
        if (listener != null) {
            listener.setTypingMode(3);
        }
    }

    /**
     * Empty query loads the general video list; otherwise the video search is run. An error, or an
     * empty list, from either branch ends in the empty state.
     */
    private void loadVideos(String query) {
        VolleyRequestManager.getInstance(appController).cancelPendingRequests("TAG_GET_LIST_WATCH_VIDEO");
        VolleyRequestManager.getInstance(appController).cancelPendingRequests("TAG_SEARCH_VIDEO");
        if (TextUtils.isEmpty(query)) {
            appController.getStrangerMusicManager().getVideoList(new StrangerMusicManager.VideoListCallback() {
                @Override
                public void onListLoaded(ArrayList<MediaModel> videoList) {
                    Logger.info(TAG, "getListVideo size: " + videoList.size());
                    if (videoList.isEmpty()) {
                        showEmptyState();
                    } else {
                        showVideos(videoList);
                    }
                }

                @Override
                public void onListError(int errorCode, String message) {
                    showEmptyState();
                }
            }, 1);
        } else {
            appController.getStrangerMusicManager().searchVideo(new StrangerMusicManager.VideoListCallback() {
                @Override
                public void onListLoaded(ArrayList<MediaModel> listData) {
                    Logger.info(TAG, "searchListVideo size: " + listData.size());
                    if (listData.isEmpty()) {
                        showEmptyState();
                    } else {
                        showSearchVideos(listData);
                    }
                }

                @Override
                public void onListError(int errorCode, String message) {
                    showEmptyState();
                }
            }, query);
        }
    }

    private void showVideos(ArrayList<MediaModel> videos) {
        hideEmptyState();
        displayItems.clear();
        displayItems.addAll(videos);
        showItems(displayItems, false);

    }

    /**
     * Null thread only clears the input. Thread type 3 sends the music invite directly. Other
     * types first pass through checkBeforeSendMusic, with the user and number both taken from the
     * owner number, except for type 0, where the display name is used and resolved to a number.
     */
    private void playSong(MediaModel song) {
        if (threadModel == null) {
            clearInput();
            return;
        }

        if (threadModel.getThreadType() == 3) {
            appController.getMessageBusiness().sendMusicInvite(threadModel, song, activity);
            clearInput();
        } else {
            int threadType = threadModel.getThreadType();
            String userServer = threadType == 0 ? threadModel.getDisplayName() : threadModel.getOwnerNumber();
            String msisdn = threadType == 0 ? ContactNameResolver.getInstance(appController).resolveNumber(threadModel.getDisplayName()) : threadModel.getOwnerNumber();
            appController.getStrangerMusicManager().checkBeforeSendMusic(activity, threadType, userServer, msisdn, new StrangerMusicManager.DialogCallback() {
                @Override
                public void onConfirmed() {
                    appController.getMessageBusiness().sendMusicInvite(threadModel, song, activity);
                    clearInput();
                }

                @Override
                public void onCancelled() {
                    // Cancelled: a session with this target is already on, so the shared song
                    // is changed (as a request unless the thread's default says otherwise).
                    appController.getMessageBusiness().changeSharedMusic(threadModel, song, activity, !threadModel.isDefaultOption());
                    clearInput();
                }
            });
        }


    }

    /**
     * Elapsed nanoseconds for the whole call are logged at the end.
     */
    public void onTextChanged(String input) {
        long st = System.nanoTime();

        // && binds tighter than ||, so type 3 threads continue only in state 1, while types 2 and
        // 4 never do; these returns leave the panel as it is.
        if (threadModel == null || threadModel.getThreadType() == 2 || threadModel.getThreadType() == 4 || threadModel.getThreadType() == 3 && threadModel.getState() != 1) {
            return;
        }

        // Kiểm tra ký tự bắt đầu
        if (input.startsWith("@")) {
            // Tìm vị trí dấu cách
            int index = input.indexOf(" ");
            // indexOf gives -1 without a space, and index 0 is impossible after "@", so this
            // branch means keyword plus space. Example: "@music abc" gives index 6, keyword
            // "@music", query "abc".
            if (index > 0) {
                // đã nhập keyword và query
                currentKeyword = input.substring(0, index);
                // Lowercasing lets "@Music abc" still find "@music".
                CodeLabel item = findTypingItem(currentKeyword.toLowerCase());

                // An unknown keyword such as "@foo bar" hides the panel.
                if (item == null) {
                    hideTypingView();
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                } else {
                    rootView.setVisibility(View.VISIBLE);
                    if (headerView != null) {

                        // This test uses the raw input, so the header shows only for the exact
                        // lowercase "@music " prefix.
                        if (input.startsWith("@music ")) {
                            headerView.setVisibility(View.VISIBLE);
                        } else {
                            headerView.setVisibility(View.GONE);
                        }
                    }
                    // Trimmed, so "@music   " yields an empty query and leads to top songs or the
                    // full video list.
                    currentQuery = input.substring(index + 1).trim();
                    applyTypingItem(item, currentQuery);
                    if (listener != null) {
                        listener.setTypingMode(1);
                    }
                }
            } else {
                // nhập keyword
                currentKeyword = input;
                // Substring match: "@" alone matches every item, "@v" matches only "@video" and
                // "@x" matches none.
                filteredItems = filterTypingItems(currentKeyword.toLowerCase());
                if (filteredItems.isEmpty()) {
                    hideTypingView();
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                } else {
                    rootView.setVisibility(View.VISIBLE);
                    if (progressBar != null) {
                        progressBar.setStart(false);
                        progressBar.setVisibility(View.GONE);
                    }
                    if (headerView != null) {
                        if (input.startsWith("@music ")) {
                            headerView.setVisibility(View.VISIBLE);
                        } else {
                            headerView.setVisibility(View.GONE);
                        }
                    }
                    emptyText.setVisibility(View.GONE);
                    displayItems.clear();
                    // A copy is shown in vertical layout; displayItems is cleared, so a later
                    // applyTypingItem briefly shows an empty list while loading.
                    showItems(new ArrayList<>(filteredItems), true);
                    if (listener != null) {
                        listener.setTypingMode(1);
                    }
                }
            }
            Logger.debug(TAG, "process input - index: " + index + " - " + currentKeyword + " - " + currentQuery);
        } else {
            // Any text not starting with "@", including empty text, closes the panel.
            hideTypingView();
        }

        Logger.debug(TAG, "[perform] textChanged take: " + (System.nanoTime() - st));
    }

    /**
     * listener and progressBar are nulled here, and every use of them is null-checked, so input
     * and callbacks arriving after release (the chat releases on every touch of its message list)
     * skip the chat's typing mode and the spinner.
     */
    public void release() {
        listener = null;
        progressBar = null;
        // Cancels the same four tags as hideTypingView, but neither hides the panel nor notifies
        // anyone.
        VolleyRequestManager.getInstance(appController).cancelPendingRequests("TAG_GET_LIST_WATCH_VIDEO");
        VolleyRequestManager.getInstance(appController).cancelPendingRequests("TAG_SEARCH_VIDEO");
        VolleyRequestManager.getInstance(appController).cancelPendingRequests("TAG_GET_TOP_SONG");
        VolleyRequestManager.getInstance(appController).cancelPendingRequests("TAG_SEARCH_SONG");
    }

    @Override
    public void onItemSelected(Object item) {
        Logger.debug(TAG, "onSongClick: ");
        if (item instanceof MediaModel) {
            MediaModel song = (MediaModel) item;
            if (!TextUtils.isEmpty(song.getMedia_url()) && !TextUtils.isEmpty(song.getImage())) {
                Logger.info(TAG, "found song --> don't need to request");
                playSong(song);
            } else {
                loadSong(song.getIdInt(), song.getIdentify());
            }
        } else if (item instanceof SearchQuery) {
            SearchQuery query = (SearchQuery) item;
            loadSong(query.getId(), query.getIdentify());
        }
    }

    @Override
    public void onVideoClick(MediaModel video) {
        Logger.debug(TAG, "onVideoClick: ");
        if (listener != null) {
            listener.onVideoSelected(video);
        }
        clearInput();
        KeyboardHelper.hideKeyboard(activity);
    }

    @Override
    public void onTypingItemClick(CodeLabel item) {
        Logger.debug(TAG, "onItemClick: ");

        // Logic khi chọn một item
        String newText = item.getLabel() + " ";
        inputText.setText(newText);
        // For "@music" (6 chars), the text becomes "@music " and the cursor goes to 7, the end.
        // With that trailing space, onTextChanged takes the keyword-plus-query branch with an
        // empty query.
        inputText.setSelection(item.getLabel().length() + 1); // Đặt con trỏ sau khoảng trắng
    }

    /**
     * Starts the spinner and re-shows the current items in horizontal layout, switching away from
     * the vertical keyword list. Code 1 loads songs; any other code loads videos.
     */
    private void applyTypingItem(final CodeLabel item, String query) {
        if (progressBar != null) {
            progressBar.setStart(true);
            progressBar.setVisibility(View.VISIBLE);
        }
        showItems(displayItems, false);
        if (item.getCode() == 1) {
            loadSongs(query);
        } else {
            loadVideos(query);
        }
    }

    /**
     * Null and empty results are treated alike, since parseSearchQueries returns null for both.
     */
    private void showSearchResults(ArrayList<SearchQuery> searchResult) {
        if (searchResult == null || searchResult.isEmpty()) {
            showEmptyState();
        } else {
            hideEmptyState();
            displayItems.clear();
            displayItems.addAll(searchResult);
            showItems(displayItems, false);
        }
    }

    /**
     * When no adapter exists yet, it repeats the adapter, header and recycler wiring from init.
     * Otherwise it swaps the layout manager, replaces the items, notifies and scrolls back to the
     * first position.
     */
    private void showItems(ArrayList<Object> items, boolean isVerticalLayout) {
        if (adapter == null) {
            adapter = new TypingItemAdapter(appController, this);
            headerAdapter = new HeaderFooterAdapter(adapter);
            View headerTyping = LayoutInflater.from(appController).inflate(R.layout.item_upload_song_typing, null);
            headerView = headerTyping.findViewById(R.id.viewHeader);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHeaderClick();
                    }
                }
            });
            headerView.setVisibility(View.GONE);
            headerAdapter.addHeaderView(headerTyping);
            adapter.setItems(items);
            recyclerView.setAdapter(headerAdapter);
            recyclerView.addOnScrollListener(appController.createListScrollListener((RecyclerView.OnScrollListener) null));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(isVerticalLayout ? verticalLayoutManager : horizontalLayoutManager);
        } else {
            recyclerView.setLayoutManager(isVerticalLayout ? verticalLayoutManager : horizontalLayoutManager);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Stops the spinner first, then walks grouped → type → groups[0] → doclists; if any level is
     * missing or the list is empty, it returns null. Otherwise the results are reordered by
     * SearchQueryHelper against the query.
     */
    private ArrayList<SearchQuery> parseSearchQueries(ResfulSearchQueryObj response, String query) {
        if (progressBar != null) {
            progressBar.setStart(false);
            progressBar.setVisibility(View.GONE);
        }
        if (response.getGrouped() != null && response.getGrouped().getType() != null && response.getGrouped().getType().getGroups() != null && !response.getGrouped().getType().getGroups().isEmpty() && response.getGrouped().getType().getGroups().get(0) != null && response.getGrouped().getType().getGroups().get(0).getDoclists() != null && response.getGrouped().getType().getGroups().get(0).getDoclists().getResSearchQuerys() != null) {
            ArrayList<SearchQuery> resultItems = response.getGrouped().getType().getGroups().get(0).getDoclists().getResSearchQuerys();
            if (resultItems == null || resultItems.isEmpty()) {
                return null;
            } else {
                resultItems = SearchQueryHelper.sortSearchResults(query, resultItems);
            }
            return resultItems;
        }
        return null;
    }

    /**
     * Shows a blocking loading dialog while fetching details under the "GET_SONG" tag. A valid
     * response is played; an invalid one or an error dismisses the dialog and shows a generic
     * toast.
     */
    private void loadSong(long idNumber, String idString) {
        activity.showLoadingWithRes(null, R.string.waiting);
        MediaDetailHelper.getInstance(appController).getMediaDetail(idNumber, idString, new MediaDetailHelper.MediaDetailCallback() {
            @Override
            public void onSuccess(MediaModel response) {
                activity.dismissLoadingDialog();
                if (response.isValid()) {
                    playSong(response);

                } else {
                    activity.showToastRes(R.string.e601_error_but_undefined);
                }
            }

            @Override
            public void onError(String message) {
                activity.dismissLoadingDialog();
                activity.showToastRes(R.string.e601_error_but_undefined);
            }
        }, "GET_SONG");

        // The inline spinner starts after the request is issued and is stopped only by a later
        // empty-state change, search parse or keyword list.
        if (progressBar != null) {
            progressBar.setStart(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callbacks to the chat screen. setTypingMode receives 1 while the panel shows results, 2 when
     * hideTypingView closes it and 3 after clearInput.
     */
    public interface TypingListener {
        void onVideoSelected(MediaModel video);

        void setTypingMode(int normalMultiSelect);

        void onHeaderClick();
    }
}
