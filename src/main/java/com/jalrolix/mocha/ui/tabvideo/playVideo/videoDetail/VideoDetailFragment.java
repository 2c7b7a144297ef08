/*
 * Shows one video with related videos under it and passes the user's taps to an injected
 * presenter. onViewReady seeds the presenter with the passed video, starts it playing, marks it
 * seen and asks for the first page. The presenter answers through showItems, which clears the
 * loading flag and records whether more pages exist. The scroll listener asks for later pages by
 * offset while more exist and no request is pending.
 */
package com.jalrolix.mocha.ui.tabvideo.playVideo.videoDetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tabvideo.bridge.ShareHelper;

import com.natcom.superapp.R;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.ui.tabvideo.BaseVideoFragment;
import com.jalrolix.mocha.ui.tabvideo.TabVideoAdapter;

import java.util.ArrayList;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import javax.inject.Inject;

/**
 * The video detail screen of the video player: the video ("VIDEO" argument) and the related
 * videos below it, page by page. A tap plays a video; like, share, comment and the channel act on
 * it.
 */
public class VideoDetailFragment extends BaseVideoFragment implements VideoDetailView, VideoDetailAdapter.DetailListener {
    /**
     * Page size: the next offset is page times this, so page 1 asks from offset 10 and page 2 from
     * 20.
     */
    private static final int PAGE = 10;

    @Inject
    VideoDetailPresenterContract presenter;

    View rootView;
    RecyclerView videoRecyclerView;
    View reHeader;
    ImageView ivClose;

    private Unbinder unbinder;
    private VideoDetailAdapter adapter;
    /**
     * Set from each showItems answer; while false the scroll listener asks for nothing more.
     */
    private boolean hasMore;
    /**
     * True from a request until showItems, so fast scrolling sends only one page request at a
     * time.
     */
    private boolean loading;
    private int page;

    public static VideoDetailFragment newInstance(Video video) {
        Bundle args = new Bundle();
        args.putSerializable("VIDEO", video);
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here, before onViewReady, which uses the presenter.
        injector.inject(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_detail;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
        ivClose.setOnClickListener(v -> activity.onBackPressed());
        adapter = new VideoDetailAdapter(activity);
        adapter.setListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        videoRecyclerView.setLayoutManager(layoutManager);
        videoRecyclerView.setAdapter(adapter);
        videoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires near the end of the list: with 20 items, once position 18 is visible and
                // nothing is loading, page becomes 1 and the presenter loads from offset 10.
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                    loading = true;
                    page++;
                    presenter.loadNextPage(page * PAGE);
                }
            }
        });
        Video video = getArguments() == null ? null : (Video) getArguments().getSerializable("VIDEO");
        // The passed video becomes the first item and starts playing before the first page
        // arrives.
        if (video != null) {
            ArrayList<Video> first = new ArrayList<>();
            first.add(video);
            presenter.setVideos(first);
            presenter.playVideo(video);
            presenter.addSeenId(video.getId());
        }
        // Set before the first request so a scroll meanwhile does not ask for another page.
        loading = true;
        presenter.loadPage(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.dispose();
    }

    @Override
    public void showItems(ArrayList<TabVideoAdapter.ItemObject> items, boolean updatedMore) {
        loading = false;
        hasMore = updatedMore;
        if (adapter != null) adapter.updateItems(items);
    }

    @Override
    public void onVideoClick(Video video) {
        presenter.addSeenId(video.getId());
        presenter.playVideo(video);
    }

    @Override
    public void onLikeClick(Video video) {
        // Anonymous users get the login dialog, and the video is left unchanged.
        if (application.getAccountManager().isAnonymousLogin()) {
            activity.showLoginDialog(null);
            return;
        }
        // Local state changes first, then the matching request goes out: unliked with 5 likes
        // becomes liked with 6 and calls likeVideo.
        video.setLike(!video.isLike());
        video.setTotalLike(video.isLike() ? video.getTotalLike() + 1 : video.getTotalLike() - 1);
        if (video.isLike()) presenter.likeVideo(video);
        else presenter.unlikeVideo(video);
    }

    @Override
    public void onShareClick(Video video) {
        ShareHelper.showShareDialog(activity, video);
    }

    @Override
    public void onCommentClick(Video video) {
        presenter.showVideoMenu(activity, video);
    }

    @Override
    public void onChannelClick(Video video) {
        Channel channel = video.getChannel();
        // A video without a channel ignores the tap.
        if (channel != null) application.getAppComponent().settings().openChannel(activity, channel);
    }
}
