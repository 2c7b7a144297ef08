/*
 * Shows one album: it takes the album model passed under the "DATA" argument, waits 300 ms, then
 * fetches the full album with KeengApi and fills a list that a video album shows as a grid and a
 * song album as a linear list. The fetched items are appended to `mediaList`, the same list
 * instance given to the adapter. The fields `loading`, `refresh`, `currentPage` and `countError`
 * work together. They stop overlapping requests, make a refresh replace content instead of
 * appending to it, and allow one automatic retry before the error state is shown. Tapping an item
 * either plays it as a video or plays the whole album from that position.
 */
package com.jalrolix.mocha.module.keeng.detail2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tabvideo.listener.TabVideoEventDispatcher;

import c.g.b.menu.AppEventHelper;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.keeng.detail.AlbumDetailAdapter;
import com.jalrolix.mocha.module.keeng.api.KeengApi;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.base.KeengItemListener;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.model.AllModel;
import com.jalrolix.mocha.module.keeng.model.PlayingList;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;
import com.jalrolix.mocha.module.keeng.utils.MediaListUtils;
import com.jalrolix.mocha.module.keeng.widget.CustomGridLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.keeng.widget.DividerItemDecoration3;
import com.jalrolix.mocha.module.keeng.widget.GridSpacingDecoration;
import com.jalrolix.mocha.module.keeng.widget.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Listens for item taps from the adapter and for swipe-to-refresh. Pull-to-refresh is disabled in
 * onActivityCreated, so onRefresh is only reached through onEmptyAction.
 */
public class AlbumDetailFragment extends BaseKeengFragment implements KeengItemListener,
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mRefreshView;
    private LoadingView mLoadingView;
    private RecyclerView recyclerView;
    private AlbumDetailAdapter adapter;
    private TextView tvTitle;
    private TextView tvCount;
    private Toolbar toolbar;

    /**
     * Starts at 1 and is incremented only after a non-empty batch is appended. It is set back to 1
     * whenever a refresh is pending.
     */
    private int currentPage = 1;
    /**
     * Counts consecutive failed album requests. resetPaging zeroes it after any success or final
     * failure, so the retry budget starts fresh for the next load.
     */
    private int countError = 0;
    /**
     * True at start, so the first load also clears the list. resetPaging consumes the flag, which
     * makes a refresh replace the items instead of appending to them.
     */
    private boolean refresh = true;
    /**
     * Set while an album request is in flight. loadAlbum returns immediately while it is set, so a
     * tap or refresh during a request is dropped rather than queued.
     */
    private boolean loading = false;
    private List<AllModel> mediaList = new ArrayList<>();
    private AllModel album = null;
    private LinearLayoutManager mLayoutManager;
    private TabVideoEventDispatcher eventBus;
    /**
     * Bound to the main looper so the delayed setup touches views on the UI thread. onDestroyView
     * removes its callbacks.
     */
    private final Handler setupHandler = new Handler(Looper.getMainLooper());

    public static AlbumDetailFragment newInstance() {
        Bundle args = new Bundle();
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reached only after the second failed attempt. When a refresh was pending, resetPaging has
     * already emptied the list, so the no-connection screen appears with a retry that reloads with
     * a spinner. Otherwise the items loaded earlier stay visible.
     */
    private void updateViewState() {
        resetPaging();//assure loading is in false state
        if (getMediaList().isEmpty()) {
            if (mRefreshView != null && mRefreshView.isRefreshing()) {
                mRefreshView.setRefreshing(false);
            }
            if (mLoadingView != null) {
                mLoadingView.showNoConnection();
                mLoadingView.setLoadingErrorListener(v -> loadAlbum(true));
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            showContentState();
        }
    }

    /**
     * Chooses between the no-data message and the list purely from the current size of
     * `mediaList`. It also stops any refresh spinner first, so every path that ends here leaves
     * the spinner off.
     */
    private void showContentState() {
        if (mRefreshView != null && mRefreshView.isRefreshing()) {
            mRefreshView.setRefreshing(false);
        }
        if (getMediaList().isEmpty()) {
            if (mLoadingView != null) {
                mLoadingView.showNoData();
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            if (mLoadingView != null) {
                mLoadingView.hide();
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Used both when the argument model has no usable id and when the server returns no data.
     */
    private void showAlbumNotFound() {
        if (mRefreshView != null && mRefreshView.isRefreshing()) {
            mRefreshView.setRefreshing(false);
        }
        if (mLoadingView != null) {
            mLoadingView.showNoDataMessage(activity.getString(R.string.album_not_exist));
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs before appending and before showing the error state, so `loading` is always released
     * once a request finishes. Page and list are only reset when a refresh was requested.
     */
    private void resetPaging() {
        loading = false;
        countError = 0;
        if (refresh) {
            refresh = false;
            currentPage = 1;
            clearMediaList();
        }
    }

    /**
     * Picks the singular or plural string by size and the video or song wording by album type. For
     * example, 1 item in a video album gives total_video, and 4 items in a song album give
     * music_total_songs. The album is only read when the list is non-empty, and by then the fetch
     * has replaced it.
     */
    private void updateCountText() {
        int size = getMediaList().size();
        if (size == 0) {
            tvCount.setVisibility(View.GONE);
            tvCount.setText("");
        } else {
            if (album.isVideoList()) {
                tvCount.setVisibility(View.VISIBLE);
                if (size == 1)
                    tvCount.setText(getString(R.string.total_video, size));
                else tvCount.setText(getString(R.string.total_videos, size));
            } else {
                tvCount.setVisibility(View.VISIBLE);
                if (size == 1)
                    tvCount.setText(getString(R.string.music_total_song, size));
                else tvCount.setText(getString(R.string.music_total_songs, size));
            }
        }
    }

    private void updateTitle() {
        if (album == null || activity == null) return;
        tvTitle.setText(album.getName());
    }

    /**
     * The item-decoration count marks whether setup has already run. This way the layout manager
     * and divider are installed once, even when the album is loaded again, while the adapter is
     * reattached every time.
     */
    private void setupLinearList() {
        if (recyclerView != null) {
            if (recyclerView.getItemDecorationCount() <= 0) {
                CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(activity);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration3(activity, R.drawable.divider_default));
            }
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * `padding` is a dimension resource id, converted here to pixels. The decoration-count check
     * keeps repeated loads from stacking spacing decorations.
     */
    private void setupGridList(int columns, int padding, boolean edgeSpanning) {
        if (recyclerView != null) {
            if (recyclerView.getItemDecorationCount() <= 0) {
                mLayoutManager = new CustomGridLayoutManager(activity, columns);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(mLayoutManager);
                int spacingInPixels = activity.getResources().getDimensionPixelOffset(padding);
                recyclerView.addItemDecoration(new GridSpacingDecoration(columns, spacingInPixels, edgeSpanning));
            }
            recyclerView.setAdapter(adapter);
        }
    }

    private void validateList(List<AllModel> list) {
        if (list == null || list.isEmpty()) return;
    }

    /**
     * resetPaging runs before the add so that a pending refresh empties the old items first. Items
     * are tagged as video or song before being added. The page only advances when something was
     * actually appended.
     */
    private void appendMedia(List<AllModel> list) {
        validateList(list);
        resetPaging();
        if (list != null && !list.isEmpty()) {
            if (album.isVideoList()) {
                MediaListUtils.setSourceAndType(list, 8, 3);
            } else {
                MediaListUtils.setSourceAndType(list, 8, 1);
            }
            getMediaList().addAll(list);
            currentPage++;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        showContentState();
    }

    /**
     * The early return on `loading` comes before the spinner, so a rejected call changes nothing
     * on screen.
     */
    private void loadAlbum(boolean showLoading) {
        if (loading) return;
        if (showLoading && mLoadingView != null) {
            mLoadingView.showProgress();
        }
        loading = true;
        if (refresh) currentPage = 1;
        // `&&` binds tighter than `||`, so this reads as: album is null, or the id is not positive
        // and the identifier is empty. An album with id 0 but a non-empty identifier still loads.
        if (album == null || album.getId() <= 0 && TextUtils.isEmpty(album.getIdentify())) {
            showAlbumNotFound();
            return;
        }
        // The response replaces `album` entirely, so the favorite flag from the argument model is
        // saved first and copied onto the new object. After the items have been appended to
        // `mediaList`, the album's own list reference is dropped.
        new KeengApi().loadAlbumInfo(album.getId(), album.getIdentify(), album.getType(), restModel -> {
            if (restModel == null || restModel.getData() == null) {
                showAlbumNotFound();
                return;
            }
            boolean isFavor = album.isFavorite();
            album = restModel.getData();
            album.setFavorite(isFavor);
            if (album.isVideoList()) {
                setupGridList(2, R.dimen.padding_16, true);
            } else {
                setupLinearList();
            }
            updateTitle();
            appendMedia(album.getMediaList());
            updateCountText();
            //clear media
            album.setMediaList(null);
        }, error -> {
            // First failure: `loading` is cleared so the immediate silent retry is not blocked.
            // Second failure: countError reaches 2 and updateViewState shows the error state.
            KeengLogger.error(TAG, error);
            countError++;
            if (countError < 2) {
                loading = false;
                loadAlbum(false);
            } else {
                updateViewState();
            }
        });

    }

    /**
     * Clears in place when the list exists, so the instance passed to the adapter's constructor
     * stays the one that gets filled.
     */
    private void clearMediaList() {
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        } else {
            mediaList.clear();
        }
    }

    /**
     * Lazily recreates the list if it was nulled, so callers never receive null.
     */
    private List<AllModel> getMediaList() {
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        return mediaList;
    }

    private void setupToolbar() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(activity.getResources().getDrawable(R.drawable.ic_v5_back));
            toolbar.setNavigationOnClickListener(view -> {
                goBack();
            });
        }
    }

    @Override
    public void onEmptyAction() {
        // Reloads only when the network is up, the view exists and no album model is held.
        if (NetworkUtils.isConnected(activity) && recyclerView != null) {
            if (album == null) {
                onRefresh();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A missing argument bundle or a value of the wrong type throws here. It is caught and
            // logged, and album stays null, which leads to goBack below.
            album = (AllModel) getArguments().getSerializable("DATA");
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
        if (album == null) {
            goBack();
            return;
        }
        // Pull-to-refresh is switched off for this screen.
        if (mRefreshView != null) mRefreshView.setEnabled(false);
        setupToolbar();
        // The adapter is built before any data arrives. Later loads only fill the same list and
        // call notifyDataSetChanged.
        adapter = new AlbumDetailAdapter(activity, getMediaList());
        adapter.setListener(this);
        // After 300 ms it fills in the title and count, and loads only if nothing is in the list
        // yet. It is removed with the view.
        setupHandler.postDelayed(() -> {
            updateTitle();
            updateCountText();
            //load album
            if (getMediaList().isEmpty()) {
                loadAlbum(true);
            }
        }, 300);

        // The listener registered here is removed again in onDestroyView.
        this.eventBus = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (this.eventBus != null) {
            this.eventBus.addListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout. The lookups here only bind its child views.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mRefreshView = view.findViewById(R.id.refresh_view);
        mLoadingView = view.findViewById(R.id.loading_view);
        recyclerView = view.findViewById(R.id.recycler_view);
        tvTitle = view.findViewById(R.id.tv_title_toolbar);
        tvCount = view.findViewById(R.id.tv_count);
        toolbar = view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the pending 300 ms setup so it cannot run after the views are gone.
        setupHandler.removeCallbacksAndMessages(null);
        if (this.eventBus != null) {
            this.eventBus.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cancels album-info requests still pending for this endpoint path.
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getAlbumInfo");
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // Marks the next completed load as a replacement. The call is ignored if a request is
        // already running.
        refresh = true;
        loadAlbum(false);
    }

    /**
     * A video album plays only the tapped item. A song album builds a PlayingList from every item,
     * and starts either at `position` or, with shuffle, at a random index from 0 to size minus 1.
     * Both paths log an "album_play" event with the album name.
     */
    private void playAlbum(boolean shuffle, int position) {
        if (activity != null && !activity.isFinishing() && album != null && !getMediaList().isEmpty()) {
            if (album.isVideoList()) {
                activity.playVideo(getMediaList().get(position));
            } else {
                PlayingList list = new PlayingList(getMediaList(), album.getType(), 8);
                list.setName(album.getName());
                list.setId(album.getId());
                list.setSinger(album.getSinger());
                if (shuffle) {
                    //play random
                    int indexRadom = 0;
                    int total = getMediaList().size();
                    if (total > 0) {
                        Random random = new Random();
                        indexRadom = random.nextInt(total);
                    }
                    activity.playListWithRange(list, indexRadom, 0, 1);
                } else {
                    activity.playListWithRange(list, position, 0, 0);
                }
            }
            Map<String, Object> params = new HashMap<>();
            params.put("album_name", album.getName());
            AppEventHelper.logEvent(ApplicationController.getInstance(), "album_play", params);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (activity != null && !activity.isFinishing() && album != null) {
            playAlbum(false, position);
        }
    }

    @Override
    public void onItemClick(View view, AllModel entry) {

        if (activity != null && !activity.isFinishing() && entry != null) {
            activity.showCategories(entry);
        }
    }

    @Override
    public String createTag() {
        return "AlbumDetailFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_detail;
    }
}
