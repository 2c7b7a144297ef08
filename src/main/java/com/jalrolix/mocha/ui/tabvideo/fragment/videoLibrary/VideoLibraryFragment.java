/*
 * Fragment listing the videos of one library type, read from its arguments, with a video count and
 * a type-specific empty state. onCreate injects presenter and videoRepository and builds the
 * adapter. onViewReady binds the views, sets up the list and asks the presenter to load; the
 * presenter hands the list back through showVideos. Taps on a row go to videoRepository for
 * playback or info. Removal reaches the presenter either directly from onObjectAction, or after
 * videoRepository calls onComplete. onDestroyView unbinds the views and onDestroy releases the
 * presenter.
 */
package com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.listener.ObjectActionListener2;
import app.model.message.SaveLaterOption;
import app.tabvideo.bridge.ShareHelper;
import app.tabvideo.bridge.VideoTabView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.SwipyRefresh.SwipyRefreshLayout;
import com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary.adapter.VideoLibraryAdapter;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.HeaderFooterAdapter;
import com.jalrolix.mocha.ui.view.load_more.LoadMoreHelper;
import com.jalrolix.mocha.ui.view.load_more.widget.LoadingFooter;

import java.util.ArrayList;

import javax.inject.Inject;

public class VideoLibraryFragment
        extends com.jalrolix.mocha.ui.tabvideo.BaseVideoFragment
        implements VideoLibraryView, VideoLibraryAdapter.OnItemListener,
        VideoTabView.CompleteListener, ObjectActionListener2 {

    @Inject
    VideoLibraryPresenter presenter;
    @Inject
    VideoTabView videoRepository;

    @BindView(R.id.recyclerViewVideo)
    RecyclerView recyclerViewVideo;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.swipyRefreshLayoutVideo)
    SwipyRefreshLayout swipyRefreshLayoutVideo;

    @BindView(R.id.rootNotifyNoData)
    View rootNotifyNoData;
    @BindView(R.id.tvNoDataInfo)
    TextView tvNoDataInfo;
    @BindView(R.id.tvAddFavorite)
    TextView tvAddFavorite;
    @BindView(R.id.tvNoDataInfoTitle)
    TextView tvNoDataInfoTitle;
    @BindView(R.id.ivSave)
    ImageView ivSave;
    @BindView(R.id.tvSave)
    TextView tvSave;

    private VideoLibraryAdapter adapter;

    /**
     * Null until onViewReady binds the views, and stays null when canInitView is false;
     * onDestroyView checks for this.
     */
    Unbinder unbinder;

    /**
     * Library type passed to the presenter and compared with SaveLaterOption values. It stays
     * empty without arguments, and becomes null if the arguments lack the TYPE key, since
     * Bundle.getString returns null for a missing key.
     */
    private String type = "";
    /**
     * Set at the end of initViews so that showVideos ignores results arriving before the views are
     * configured.
     */
    private boolean dataLoaded = false;
    /**
     * Video chosen in onClickRemoveVideo, held until videoRepository calls onComplete.
     */
    private Video selectedVideo;

    /**
     * Builds the Bundle that onCreate reads back under the same TYPE key.
     */
    public static Bundle newArguments(String type) {
        com.ogaclejapan.smarttablayout.utils.v4.Bundler builder = new com.ogaclejapan.smarttablayout.utils.v4.Bundler();
        builder.putString("TYPE", type);
        return builder.get();
    }

    @Override
    public void onComplete() {
        // Removes whatever onClickRemoveVideo stored last; selectedVideo is null if onComplete
        // fires before any removal tap.
        presenter.removeVideo(selectedVideo);
    }

    @Override
    public void onClickVideo(Video video) {
        videoRepository.playVideoInTab(activity, video, type, this);
    }

    @Override
    public void onClickVideoInfo(Video video) {
        video.setDescription("");
        videoRepository.showVideoInfo(activity, video);
    }

    @Override
    public void onClickRemoveVideo(Video video) {
        // Removal waits for confirmation: this fragment registers as videoRepository's complete
        // listener, and onComplete then removes selectedVideo through the presenter.
        selectedVideo = video;
        videoRepository.setCompleteListener(activity, this);
    }

    // <editor-fold desc="Initialization" default-state="collapsed">
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_library;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before anything uses presenter or videoRepository.
        injector.inject(this);
        // Without arguments, type keeps its empty-string default.
        if (getArguments() != null)
            type = getArguments().getString("TYPE");
        // The adapter is created once per fragment, before views exist. setupRecyclerView wraps it
        // each time a view is built, and showVideos can rely on it.
        adapter = new VideoLibraryAdapter(activity);
        adapter.setListener(this);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        // canInitView comes from BaseVideoFragment; when it is false, no binding, setup or load
        // happens.
        if (!canInitView)
            return;
        unbinder = ButterKnife.bind(this, view);
        initViews();
        // Loading starts only after initViews has set dataLoaded, so the result is accepted by
        // showVideos.
        presenter.loadVideos(type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes the presenter remove itself from the event dispatcher, so it stops receiving video
        // changes after the fragment is gone.
        presenter.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Covers the case where onViewReady returned early and nothing was bound.
        if (unbinder != null)
            unbinder.unbind();
    }
    // </editor-fold>

    // <editor-fold desc="Private Methods" default-state="collapsed">

    // Set the count text according to the result
    private void updateCountText(int count) {
        // For example, a count of 0 hides tvCount, 1 uses total_video, and 3 uses total_videos
        // formatted with 3.
        if (count < 1)
            tvCount.setVisibility(View.GONE);
        else {
            tvCount.setVisibility(View.VISIBLE);
            if (count == 1)
                tvCount.setText(getString(R.string.total_video, count));
            else
                tvCount.setText(getString(R.string.total_videos, count));
        }
    }

    private void initViews() {
        // The empty-state wording depends on type, which onCreate has already set.
        updateEmptyView();
        setupRecyclerView();
        // Pull-to-refresh is turned off; the list loads once, and the presenter pushes later
        // changes.
        swipyRefreshLayoutVideo.setEnabled(false);
        // Set last, once every bound view is configured, to let showVideos update the screen.
        dataLoaded = true;
    }

    private void setupRecyclerView() {
        LayoutAnimationController
                animation_fall = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_fall_down);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Number of items prefetched when this RecyclerView is nested inside another scrolling
        // list.
        layoutManager.setInitialPrefetchItemCount(5);
        recyclerViewVideo.setLayoutManager(layoutManager);
        // The adapter is wrapped in HeaderFooterAdapter, which allows LoadMoreHelper to add the
        // loading footer below the items.
        recyclerViewVideo.setAdapter(new HeaderFooterAdapter(adapter));
        recyclerViewVideo.setHasFixedSize(true);
        // The fall-down animation replays on each showVideos call through scheduleLayoutAnimation.
        recyclerViewVideo.setLayoutAnimation(animation_fall);

        LoadingFooter mLoadingFooter = new LoadingFooter(activity);
        LoadMoreHelper.addFooterView(recyclerViewVideo, mLoadingFooter);
    }

    // Update icons and strings according to the library type
    private void updateEmptyView() {
        // Only the LATER value gets the watch-later wording and icon. Any other type, including
        // empty or null, gets the saved wording, since equals is called on the constant.
        if (SaveLaterOption.LATER.VALUE.equals(type)) {
            tvNoDataInfoTitle.setText(R.string.video_library_watch_later_empty_title);
            tvNoDataInfo.setText(R.string.video_library_watch_later_empty);
            ivSave.setImageResource(R.drawable.ic_movie_later_option);
            tvSave.setText(getString(R.string.watchLater));
            tvAddFavorite.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_movie_later_option, 0);
        } else {
            tvNoDataInfoTitle.setText(R.string.video_library_saved_empty_title);
            tvNoDataInfo.setText(R.string.video_library_saved_empty);
            ivSave.setImageResource(R.drawable.ic_v5_add_menu);
            tvSave.setText(R.string.save);
            tvAddFavorite.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_v5_add_menu, 0);
        }
    }
    // </editor-fold>

    // <editor-fold desc="VideoLibraryView" default-state="collapsed">
    @Override
    public void showVideos(ArrayList<Video> videos) {
        // Skips results that arrive before initViews or after unbind has nulled the bound views.
        if (!dataLoaded || adapter == null || recyclerViewVideo == null || rootNotifyNoData == null)
            return;
        // The count and empty view follow the same list the adapter shows. An empty list hides the
        // count and shows rootNotifyNoData; a non-empty one makes rootNotifyNoData INVISIBLE,
        // which still keeps its layout space.
        adapter.setItems(videos);
        recyclerViewVideo.scheduleLayoutAnimation();
        updateCountText(videos.size());
        if (videos.isEmpty())
            rootNotifyNoData.setVisibility(View.VISIBLE);
        else
            rootNotifyNoData.setVisibility(View.INVISIBLE);
    }

    //</editor-fold>

    // <editor-fold desc="ObjectActionListener2" default-state="collapsed">
    @Override
    public void onObjectAction(Object entry, int action) {
        // Ignores actions with no entry, or once the activity is missing or finishing.
        if (activity == null || activity.isFinishing() || entry == null)
            return;

        // Every action except 654 needs a signed-in account; an anonymous user gets the login
        // dialog and nothing else happens.
        if (action != 654 && ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
            activity.showLoginDialog(null);
            return;
        }

        // 192 shares the entry, 658 and 672 remove the video from this list
        switch (action) {
            case 192: {
                ShareHelper.showShareDialog(activity, entry);
                break;
            }
            case 658:
            case 672: {
                // Entries that are not a Video are ignored for removal.
                if (entry instanceof Video) {
                    presenter.removeVideo((Video) entry);
                }
                break;
            }
        }

    }

    //</editor-fold>
}
