/*
 * Shows one movie category as a two-column grid that pages in films 30 at a time from MovieApi,
 * with pull-to-refresh, scroll-driven load-more, and a loading view for the empty, error and
 * success states. A load starts when the tab becomes visible, when the connection returns while
 * the tab is shown, 300 ms after the activity is created, and on refresh. The isLoading flag keeps
 * at most one request in flight, and offset and hasMore drive paging. Long-press menus and object
 * actions lead to sharing, liking, watch-later or removal. Removals from the watched, liked and
 * watch-later lists go through a confirmation dialog, then a server delete, then a local list
 * update, and EventBus events for the same category can trigger delete-all or scroll-to-top.
 */
package com.jalrolix.mocha.module.movie.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import app.movie.api.MovieApi;
import api.request.DataListener;
import app.tabvideo.bridge.ShareHelper;
import app.tabvideo.listener.TabVideoEventDispatcher;
import app.listener.ObjectActionListener2;
import app.listener.ThrottledClickListener;
import app.movie.model.Category2;
import app.movie.model.LastViewed;
import app.movie.model.Movie;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import c.g.b.menu.MoreOptionsDialogs;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.ActivityNavigator;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.movie.event.CategoryDetailEvent;
import com.jalrolix.mocha.module.movie.listener.CategoryDetailEventHandler;
import com.jalrolix.mocha.module.movie.model.MovieItem;
import com.jalrolix.mocha.module.movie.adapter.TvSeriesAdapter;
import com.jalrolix.mocha.module.keeng.widget.CustomGridLayoutManager;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.restful.WSOnMedia;
import com.jalrolix.mocha.ui.dialog.ConfirmDialog;
import com.jalrolix.mocha.ui.dialog.ResultCallback2;
import app.tabvideo.listener.TabVideoListener;
import com.jalrolix.mocha.ui.tabvideo.listener.CategoryListener;
import com.jalrolix.mocha.ui.tabvideo.listener.InternetChangeListener;
import com.jalrolix.mocha.v5.home.fragment.BaseHomeFragment;
import com.jalrolix.mocha.v5.widget.LoadingViewV5;

import java.io.Serializable;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * Implements the listener interfaces so that the adapter, the tab host, the connectivity
 * dispatcher and the options dialogs all call back into this one fragment. The fields below hold
 * paging state shared by loadData, onRefresh and onLoadMore.
 */
public class CategoryDetailFragment extends BaseHomeFragment implements
        TabVideoListener, SwipeRefreshLayout.OnRefreshListener, CategoryDetailEventHandler, BaseRecyclerAdapter.ListEventListener,
        ObjectActionListener2, CategoryListener, InternetChangeListener {
    /**
     * Set by the generated view binding and cleared to null by unbind, so code that can run after
     * the view is gone checks these for null.
     */
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loading_view)
    LoadingViewV5 loadingView;

    /**
     * Start index of the next page to request. Refresh resets it to 0, as does initViews when it
     * reuses the list, and load-more adds 30, so requests go 0, 30, 60 and so on.
     */
    private int offset = 0;
    /**
     * Tab index read from the arguments and compared with the reselected tab in onTabReselected.
     */
    private int position = -1;
    /**
     * Taken from the DATA argument. When it is null, loadData shows the empty state without making
     * a request, and the long-press, removal and delete-all paths do nothing.
     */
    private Category2 category = null;
    private GridLayoutManager layoutManager;
    private TvSeriesAdapter adapter;
    /**
     * Shared with the adapter by reference, so each change made here is followed by
     * notifyDataSetChanged. It holds plain Objects because the handlers below check for Movie,
     * MovieItem, LastViewed and Category2.
     */
    private ArrayList<Object> movies;
    /**
     * True from the start of loadData until the request's onComplete. While it is set, loadData
     * returns early, onRefresh only hides the spinner and onLoadMore does nothing.
     */
    private boolean isLoading;
    /**
     * Cleared at the start of every load and set again only when a page comes back full, so
     * load-more stays off while a request runs and after a short page.
     */
    private boolean hasMore;
    /**
     * Created lazily by getRepository.
     */
    private MovieApi movieRepository;

    /**
     * Source of the connectivity callbacks. The fragment is added in onActivityCreated and removed
     * in onDestroyView, so onInternetChanged stops once the view is gone.
     */
    private TabVideoEventDispatcher networkStateManager;

    /**
     * Stops any running fling first so that the smooth scroll to the top is not overridden by it;
     * any exception is only printed.
     */
    private void scrollToTop() {
        if (layoutManager != null && recyclerView != null) {
            try {
                recyclerView.stopScroll();
                layoutManager.smoothScrollToPosition(recyclerView, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_category_detail;
    }

    @Override
    public TabLayout getTabLayout() {
        return null;
    }

    @Override
    public int getTabColor() {
        // Also used as the colour of the pull-to-refresh spinner in initViews.
        return ContextCompat.getColor(activity, R.color.home_tab_movie);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reloads each time the page becomes visible. The full-screen loading view appears
            // only when nothing is listed yet; otherwise the reload happens without it, and
            // loadData returns at once if a request is already running.
            loadData(ListUtils.isEmpty(movies));
        }
    }

    @Override
    public void onInternetChanged() {
        Logger.d(TAG, "onInternetChanged");
        // Reloads only when a connection is present and the tab is shown, so hidden tabs do not
        // fetch.
        if (NetworkUtils.isConnected(activity) && isVisibleToUser) {
            loadData(ListUtils.isEmpty(movies));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        networkStateManager = app.getTabVideoEventDispatcher();
        if (networkStateManager != null) {
            networkStateManager.addListener(this);
        }
        if (isVisibleToUser) {
            // Initial load for a tab that is already visible, posted 300 ms later on the current
            // thread's looper.
            new Handler().postDelayed(() -> loadData(ListUtils.isEmpty(movies)), 300);
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before the base class tears down the view, which matches the add in
        // onActivityCreated.
        if (networkStateManager != null) {
            networkStateManager.removeListener(this);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CategoryDetailEvent event) {
        Logger.d(TAG, "onMessageEvent CategoryDetailEvent: " + event);
        // Events are broadcast to every subscriber, so comparing the event's category with this
        // fragment's category limits the effect to the matching page.
        if (event.getCategory() != null
                && ListUtils.isEqual(category, event.getCategory())) {
            if (event.isDeleteAll()) {
                // Delete-all still goes through the confirmation dialog. confirmDelete returns
                // without a dialog when the list is empty or the category has no removal wording.
                confirmDelete(true, null);
            } else if (event.isScrollTop()) {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh during a running load only hides the spinner; the running request's onComplete
        // clears the flag.
        if (isLoading) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            // Going back to the first page makes onData clear the list before it adds the new
            // results.
            offset = 0;
            loadData(ListUtils.isEmpty(movies));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check is needed because onStart can run many times, and EventBus throws when a
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
            position = bundle.getInt("POSITION");
            // Any value that is not a Category2 leaves category null, which later shows the empty
            // state.
            Serializable serializable = bundle.getSerializable("DATA");
            if (serializable instanceof Category2)
                category = (Category2) serializable;
        }
        loadingView.setOnClickRetryListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Retry always shows the full-screen loading view, whatever is listed.
                loadData(true);
            }
        });
        if (loadingView != null && category != null) {
            loadingView.setCategoryId(category.getId());
        }
        swipeRefreshLayout.setColorSchemeColors(getTabColor());
        swipeRefreshLayout.setOnRefreshListener(this);

        // When the view is re-created, the fragment keeps its list object. Clearing the list and
        // the offset makes the next load start again from the first page.
        if (movies == null) {
            movies = new ArrayList<>();
        } else {
            movies.clear();
            offset = 0;
        }
        adapter = new TvSeriesAdapter(activity);
        adapter.setStatus(category);
        adapter.setItems(movies);
        adapter.setListener(this);
        // Two spans, which matches the column count passed to setupGridRecycler below.
        layoutManager = new CustomGridLayoutManager(activity, 2);

        BaseRecyclerAdapter.setupGridRecycler(activity,
                recyclerView,
                layoutManager,
                adapter,
                2,
                R.dimen.v5_spacing_normal,
                true);
        // Scrolling near the end calls onLoadMore on this fragment.
        BaseRecyclerAdapter.setLoadMoreListener(recyclerView, this);
    }

    /**
     * Created on first use and reused by every request and delete that follows.
     */
    public MovieApi getRepository() {
        if (movieRepository == null) {
            movieRepository = new MovieApi();
        }
        return movieRepository;
    }

    /**
     * Called from every end path of loadData, including the branch with no category.
     */
    public void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * hasLoading only chooses whether the full-screen loading view is shown. The result replaces
     * the list when offset is 0 and is appended to it otherwise.
     */
    private void loadData(boolean hasLoading) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Cleared so that onLoadMore cannot start another page while this request is running.
        hasMore = false;

        if (hasLoading && loadingView != null) {
            loadingView.showLoading();
        }

        if (category != null) {
            // Requests one page of 30 items starting at offset. The same 30 appears in the hasMore
            // check and in onLoadMore, so all three must stay equal.
            getRepository().getFilms(category, offset, 30, new DataListener<ArrayList<Object>>() {
                @Override
                public void onData(String message, ArrayList<Object> result) throws JSONException {
                    if (recyclerView != null) {
                        // Stops scrolling before the list contents change under the RecyclerView.
                        recyclerView.stopScroll();
                    }
                    if (movies == null) {
                        movies = new ArrayList<>();
                    }
                    // The first page replaces what was shown, for example after a refresh; later
                    // pages are appended.
                    if (offset == 0) {
                        movies.clear();
                    }
                    if (ListUtils.isNotEmpty(result)) {
                        // A full page means more may exist. A page of 30 sets hasMore, a page of
                        // 12 leaves it false, and a null or empty result also leaves it false.
                        hasMore = result.size() >= 30;
                        movies.addAll(result);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // An empty list after the page arrives gives the empty view rather than the
                    // error view.
                    if (ListUtils.isEmpty(movies)) {
                        if (loadingView != null) {
                            loadingView.showLoadedEmpty();
                        }
                    } else {
                        if (loadingView != null) {
                            loadingView.showLoadedSuccess();
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {

                    // On failure the items already listed are kept, and the error view appears
                    // only when there is nothing to show.
                    if (movies == null) {
                        movies = new ArrayList<>();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (ListUtils.isEmpty(movies)) {
                        if (loadingView != null) {
                            loadingView.showLoadedError();
                        }
                    } else {
                        if (loadingView != null) {
                            loadingView.showLoadedSuccess();
                        }
                    }
                }

                @Override
                public void onComplete() {
                    // Runs after onData or onError and allows loads and refreshes again.
                    // isDataInitiated is a flag from the base class.
                    isLoading = false;
                    isDataInitiated = true;
                    stopRefreshing();
                }
            });
        } else {
            // No request is made without a category, so the flag is reset here and not in
            // onComplete.
            isLoading = false;
            if (loadingView != null) {
                loadingView.showLoadedEmpty();
            }
            stopRefreshing();
        }
    }

    // Category ids: "-4" watched, "-5"/"-7"/"-8" liked, "-6" watch later
    @Override
    public void onItemLongClick(Object entry, int secId) {
        // The list-specific menus apply only to system lists, where the collection id is 0, with
        // one of these ids, and each of those branches returns early. Any other category, or a
        // collection id other than 0, falls through to the generic movie menu, which is shown only
        // for Movie entries. Every dialog receives this fragment as its action listener.
        if (category != null) {
            if (category.getCollectionId() == 0) {
                if ("-4".equals(category.getId())) {
                    MoreOptionsDialogs.showFavoriteOptions(activity, entry, this);
                    return;
                } else if ("-5".equals(category.getId())
                        || "-8".equals(category.getId())
                        || "-7".equals(category.getId())) {
                    MoreOptionsDialogs.showLikedOptions(activity, entry, this);
                    return;
                } else if ("-6".equals(category.getId())) {
                    MoreOptionsDialogs.showLaterOptions(activity, entry, this);
                    return;
                }
            }
            if (entry instanceof Movie) {
                MoreOptionsDialogs.showMovieFavoriteOptions(activity, ((Movie) entry), this);
            }
        }
    }

    @Override
    public void onItemAltClick(Object entry, int secId) {

    }

    @Override
    public void onItemUnlike(Object entry, int secId) {
        // Opens the removal dialog for the movie and sends the unlike log at the same time. The
        // log does not wait for the dialog's answer, and its callbacks only write to the log.
        if (entry instanceof Movie) {
            Movie movie = (Movie) entry;
            confirmDelete(false, movie);

            FeedModelOnMedia feedModelOnMedia = FeedModelOnMedia.convertMovieToFeedModelOnMedia(movie);
            WSOnMedia rest = new WSOnMedia(app);
            rest.logAppV6(feedModelOnMedia.getFeedContent().getUrl(), "", feedModelOnMedia.getFeedContent(), FeedModelOnMedia.ActionLogApp.UNLIKE,
                    "", feedModelOnMedia.getBase64RowId(), "",
                    FeedModelOnMedia.ActionFrom.mochavideo, response -> Logger.d(TAG, "onResponse: " + response), error -> Logger.e(TAG, "onErrorResponse: "));
        }
    }

    @Override
    public void onItemOpen(Object entry, int secId) {
        // Only Category2 entries open a screen; other types are ignored.
        if (entry instanceof Category2) {
            ActivityNavigator.openMovieCategory(activity, ((Category2) entry));
        }
    }

    @Override
    public void onLoadMore() {
        // Moves forward one page of 30 and loads without the full-screen loading view. A short
        // page leaves hasMore false and stops further pages.
        if (hasMore && !isLoading) {
            offset += 30;
            Logger.d(TAG, "onLoadMore loadData ...");
            loadData(false);
        }
    }

    @Override
    public void onItemPlay(Object entry, int secId) {
        // Handles three entry types. A MovieItem plays only when it wraps a Movie, a LastViewed is
        // converted to a Movie first, and any other type does nothing.
        if (entry instanceof Movie) {
            activity.playMovie((Movie) entry);
        } else if (entry instanceof MovieItem) {
            MovieItem movieItem = (MovieItem) entry;
            if (movieItem.getObject() instanceof Movie) {
                activity.playMovie(((Movie) movieItem.getObject()));
            }
        } else if (entry instanceof LastViewed) {
            activity.playMovie(LastViewed.convertToMovie((LastViewed) entry));
        }
    }

    @Override
    public void onTabReselected(int currentPosition) {
        Logger.d(TAG, "onTabReselected currentPosition: " + currentPosition + ", position: " + position + ", isVisibleToUser: " + isVisibleToUser);
        // Only the fragment whose position matches the reselected tab scrolls to the top.
        if (currentPosition == position) {
            scrollToTop();
        }
    }

    @Override
    public void onObjectAction(Object object, int actionMode) {
        // Ignores actions once the activity is finishing or has gone, and when no object is given.
        if (activity == null || activity.isFinishing() || object == null) {
            return;
        }
        // Each case handles one action code and works only with the object types it checks for.
        switch (actionMode) {
            case 192: {
                // Sharing accepts any object type.
                ShareHelper.showShareDialog(activity, object);
            }
            break;
            case 657: {
                if (object instanceof Movie) {
                    // Only Movie objects reach the confirmation dialog; other types do nothing.
                    confirmDelete(false, (Movie) object);
                }
                break;
            }
            case 659: {
                if (category != null
                        && !"-5".equals(category.getId()) && !"-8".equals(category.getId())) {
                    "-7".equals(category.getId());
                }
                // Opens the removal dialog and, as in onItemUnlike, sends the unlike log at once,
                // here with no callback.
                if (object instanceof Movie) {
                    Movie movie = (Movie) object;
                    confirmDelete(false, movie);
                    FeedModelOnMedia feedModelOnMedia = FeedModelOnMedia.convertMovieToFeedModelOnMedia(movie);
                    WSOnMedia rest = new WSOnMedia(app);
                    rest.logActionApp(feedModelOnMedia.getFeedContent().getUrl(), "", feedModelOnMedia.getFeedContent(),
                            FeedModelOnMedia.ActionLogApp.UNLIKE, "", feedModelOnMedia.getBase64RowId(), "", FeedModelOnMedia.ActionFrom.mochavideo, null);
                }
            }
            break;
            case 655: {
                // Movie and LastViewed objects are both turned into a feed model, and any other
                // type sends nothing. On success a toast is shown; errors are ignored.
                FeedModelOnMedia feedModelOnMedia = null;
                if (object instanceof Movie) {
                    Movie movie = (Movie) object;
                    feedModelOnMedia = FeedModelOnMedia.convertMovieToFeedModelOnMedia(movie);
                } else if (object instanceof LastViewed) {
                    feedModelOnMedia = FeedModelOnMedia.convertMovieToFeedModelOnMedia(LastViewed.convertToMovie((LastViewed) object));
                }

                if (feedModelOnMedia != null) {
                    WSOnMedia rest = new WSOnMedia(app);
                    rest.logActionApp(feedModelOnMedia.getFeedContent().getUrl(), "", feedModelOnMedia.getFeedContent(),
                            FeedModelOnMedia.ActionLogApp.LIKE, "", feedModelOnMedia.getBase64RowId(), "", FeedModelOnMedia.ActionFrom.mochavideo, new DataListener<String>() {
                                @Override
                                public void onData(String message, String result) throws JSONException {
                                    if (activity != null) {
                                        activity.showToastRes(R.string.add_favorite_success);
                                    }
                                }

                                @Override
                                public void onError(String errorMessage) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
            break;
            case 658: {
                // In the watched list the item is removed locally right away, with no confirmation
                // dialog and without waiting for the server.
                if (category != null
                        && "-4".equals(category.getId())) {
                    if (movies != null) {
                        movies.remove(object);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (ListUtils.isEmpty(movies)) {
                        if (loadingView != null) {
                            loadingView.showLoadedEmpty();
                        }
                    } else {
                        if (loadingView != null) {
                            loadingView.showLoadedSuccess();
                        }
                    }
                }
                // The server delete is sent for any category and has no callback, so its result is
                // not reported.
                if (object instanceof Movie) {
                    getRepository().deleteLogWatched(false, (Movie) object, null);
                } else if (object instanceof LastViewed) {
                    getRepository().deleteLogWatched(false, LastViewed.convertToMovie((LastViewed) object), null);
                }
            }
            break;
            case 656: {
                // Only Movie objects are added. A toast confirms success, and errors are silent.
                if (object instanceof Movie) {
                    Movie movie = (Movie) object;
                    getRepository().insertWatchLater(movie, new DataListener<String>() {
                        @Override
                        public void onData(String message, String result) throws JSONException {
                            if (activity != null) {
                                activity.showToastRes(R.string.add_later_success);
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
            break;
        }
    }

    /**
     * Applies a confirmed server delete to the local list. Delete-all empties the list and then
     * finishes the hosting activity. A single delete removes the first equal element that indexOf
     * finds, and if the movie is not listed, nothing changes apart from the toast.
     */
    private void removeMovie(boolean isDeleteAll, Movie movie) {
        // Does nothing once the activity is going away, so a late server callback cannot touch a
        // closing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.showToastRes(R.string.deleted_successfully);
        if (isDeleteAll) {
            if (movies != null) {
                movies.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (loadingView != null) {
                loadingView.showLoadedEmpty();
            }
            // Closes the whole screen after delete-all instead of leaving an empty page open.
            activity.finish();
        } else {
            if (movies != null) {
                int index = movies.indexOf(movie);
                if (index >= 0) {
                    movies.remove(index);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (ListUtils.isEmpty(movies)) {
                        if (loadingView != null) {
                            loadingView.showLoadedEmpty();
                        }
                    } else {
                        if (loadingView != null) {
                            loadingView.showLoadedSuccess();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a message only for the system lists with collection id 0; for any other category the
     * message stays empty and no dialog appears. It also returns early when nothing is listed, and
     * a single delete with a null movie builds no message.
     */
    private void confirmDelete(boolean isDeleteAll, Movie movie) {
        if (category == null || ListUtils.isEmpty(movies)) {
            return;
        }
        String msg = "";
        // Ids -5, -7 and -8 share the liked wording, -4 uses the watched wording and -6 the
        // watch-later wording. For example, a single delete in -6 formats the movie's name
        // together with the watch-later label.
        if (category.getCollectionId() == 0
                && "-5".equals(category.getId())) {
            if (isDeleteAll) {
                msg = String.format(getString(R.string.delete_all_movie_from_category), getString(R.string.film_liked));
            } else if (movie != null) {
                msg = String.format(getString(R.string.delete_movie_from_category), movie.getName(), getString(R.string.film_liked));
            }
        } else if (category.getCollectionId() == 0
                && "-4".equals(category.getId())) {
            if (isDeleteAll) {
                msg = String.format(getString(R.string.delete_all_movie_from_category), getString(R.string.film_watched));
            } else if (movie != null) {
                msg = String.format(getString(R.string.delete_movie_from_category), movie.getName(), getString(R.string.film_watched));
            }
        } else if (category.getCollectionId() == 0
                && "-7".equals(category.getId())) {
            if (isDeleteAll) {
                msg = String.format(getString(R.string.delete_all_movie_from_category), getString(R.string.film_liked));
            } else if (movie != null) {
                msg = String.format(getString(R.string.delete_movie_from_category), movie.getName(), getString(R.string.film_liked));
            }
        } else if (category.getCollectionId() == 0
                && "-8".equals(category.getId())) {
            if (isDeleteAll) {
                msg = String.format(getString(R.string.delete_all_movie_from_category), getString(R.string.film_liked));
            } else if (movie != null) {
                msg = String.format(getString(R.string.delete_movie_from_category), movie.getName(), getString(R.string.film_liked));
            }
        } else if (category.getCollectionId() == 0
                && "-6".equals(category.getId())) {
            if (isDeleteAll) {
                msg = String.format(getString(R.string.delete_all_movie_from_category), getString(R.string.movie_watch_later));
            } else if (movie != null) {
                msg = String.format(getString(R.string.delete_movie_from_category), movie.getName(), getString(R.string.movie_watch_later));
            }
        }
        // The dialog appears only when one of the branches above produced a message.
        if (!TextUtils.isEmpty(msg)) {
            ConfirmDialog dialog = new ConfirmDialog(activity, true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage(msg);
            dialog.setPositiveText(getString(R.string.delete));
            dialog.setNegativeText(getString(R.string.cancel));
            dialog.setPositiveListener(new ResultCallback2<Object>() {
                @Override
                public void onResult(Object o) {
                    // Checks the category again and calls the matching server delete. Each onData
                    // applies removeMovie locally and onError shows the server's message. The
                    // loading dialog is dismissed in onError and again in onComplete.
                    if (category != null && category.getCollectionId() == 0
                            && "-4".equals(category.getId())) {
                        activity.showLoadingWithRes("", R.string.loading);
                        getRepository().deleteLogWatched(isDeleteAll, movie, new DataListener<String>() {
                            @Override
                            public void onData(String message, String result) throws JSONException {
                                removeMovie(isDeleteAll, movie);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                activity.showToast(errorMessage);
                                activity.dismissLoadingDialog();
                            }

                            @Override
                            public void onComplete() {
                                activity.dismissLoadingDialog();
                            }
                        });
                    } else if (category != null && category.getCollectionId() == 0
                            && "-5".equals(category.getId())) {
                        activity.showLoadingWithRes("", R.string.loading);
                        // Id -5 and the -7/-8 branch below call the same liked-list delete.
                        getRepository().deleteFilmUserLike(isDeleteAll, movie, new DataListener<String>() {
                            @Override
                            public void onData(String message, String result) throws JSONException {
                                removeMovie(isDeleteAll, movie);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                activity.showToast(errorMessage);
                                activity.dismissLoadingDialog();
                            }

                            @Override
                            public void onComplete() {
                                activity.dismissLoadingDialog();
                            }
                        });
                    } else if (category != null && category.getCollectionId() == 0
                            && ("-7".equals(category.getId())
                            || "-8".equals(category.getId()))) {
                        activity.showLoadingWithRes("", R.string.loading);
                        getRepository().deleteFilmUserLike(isDeleteAll, movie, new DataListener<String>() {
                            @Override
                            public void onData(String message, String result) throws JSONException {
                                removeMovie(isDeleteAll, movie);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                activity.showToast(errorMessage);
                                activity.dismissLoadingDialog();
                            }

                            @Override
                            public void onComplete() {
                                activity.dismissLoadingDialog();
                            }
                        });
                    } else if (category != null && category.getCollectionId() == 0
                            && ("-6".equals(category.getId()))) {
                        activity.showLoadingWithRes("", R.string.loading);
                        // Uses the watch-later delete; a null movie together with isDeleteAll asks
                        // the server to clear the whole list.
                        getRepository().deleteWatchLater(isDeleteAll, movie, new DataListener<String>() {
                            @Override
                            public void onData(String message, String result) throws JSONException {
                                removeMovie(isDeleteAll, movie);
                            }

                            @Override
                            public void onError(String errorMessage) {
                                activity.showToast(errorMessage);
                                activity.dismissLoadingDialog();
                            }

                            @Override
                            public void onComplete() {
                                activity.dismissLoadingDialog();
                            }
                        });
                    }
                }
            });
            dialog.show();
        }
    }
}
