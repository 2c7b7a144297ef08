/*
 * Shows one channel and pages through its videos. The Channel from the CHANNEL extra is drawn at
 * once, then getChannelDetail may replace it and draw again. Videos load PAGE_SIZE at a time into
 * the videos list, offset by its size. onLoadMore, given to
 * BaseRecyclerAdapter.setLoadMoreListener, calls loadVideos. Card clicks open a video or its info,
 * and SubscribeChannelLayout reports follow changes and app opens.
 */
package com.jalrolix.mocha.ui.tabvideo.channelDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.request.DataListener;
import app.listener.ObjectActionListener;
import app.video.callback.ChannelCallback;

import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.ui.tabvideo.BaseActivity;
import com.jalrolix.mocha.ui.tabvideo.adapter.VideoGridAdapter;
import com.jalrolix.mocha.ui.view.tab_video.SubscribeChannelLayout;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * A channel of the video tab: its cover, avatar, name, followers and description, the follow
 * button, and the videos it published (20 a page, more on scrolling down). A tap plays a video.
 */
public class ChannelDetailActivity extends BaseActivity implements ObjectActionListener,
        SubscribeChannelLayout.SubscribeListener, BaseRecyclerAdapter.ListEventListener {
    private static final String EXTRA_CHANNEL = "CHANNEL";
    private static final int PAGE_SIZE = 20;

    private Channel channel;
    private ImageView ivCover;
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvFollowers;
    private TextView tvDescription;
    private TextView tvEmpty;
    private SubscribeChannelLayout subscribeLayout;
    private VideoGridAdapter adapter;
    /**
     * Holds every video loaded so far. Its size is the offset of the next page, and the same list
     * goes to the adapter after each page.
     */
    private final ArrayList<Object> videos = new ArrayList<>();
    /**
     * True while a page request is out, so a second load-more cannot start another on top of it.
     */
    private boolean loading;
    /**
     * Turns false once a page comes back short or null, or on an error; after that, loadVideos
     * does nothing.
     */
    private boolean hasMore = true;

    public static void start(Context context, Channel channel) {
        // A missing context or channel starts nothing.
        if (context == null || channel == null) return;
        Intent intent = new Intent(context, ChannelDetailActivity.class);
        intent.putExtra(EXTRA_CHANNEL, channel);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        channel = (Channel) getIntent().getSerializableExtra(EXTRA_CHANNEL);
        // Without a channel there is nothing to show, so the activity closes before any view is
        // looked up.
        if (channel == null) {
            finish();
            return;
        }
        ivCover = findViewById(R.id.iv_cover);
        ivAvatar = findViewById(R.id.iv_channel_avatar);
        tvName = findViewById(R.id.tv_channel_name);
        tvFollowers = findViewById(R.id.tv_number_follow);
        tvDescription = findViewById(R.id.tvDescription);
        tvEmpty = findViewById(R.id.tv_empty);
        subscribeLayout = findViewById(R.id.layout_subscribe);
        subscribeLayout.setSubscribeChannelListener(this);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        adapter = new VideoGridAdapter(this);
        adapter.setListener(this);
        BaseRecyclerAdapter.setupGridRecycler(this, recyclerView, null, adapter, 2, R.dimen.v5_spacing_normal, true);
        BaseRecyclerAdapter.setLoadMoreListener(recyclerView, this);

        // The channel from the intent is drawn first, so the screen is filled before the detail
        // request answers.
        bindChannel();
        applicationController.getAppComponent().analytics().getChannelDetail(channel.getId(), new ChannelCallback() {
            @Override
            public void onChannel(Channel loaded) {
                // A closing screen or a null answer keeps what is shown; onNoChannels and onError
                // below also keep the intent's channel.
                if (isFinishing() || loaded == null) return;
                channel = loaded;
                bindChannel();
            }

            @Override
            public void onNoChannels() {
            }

            @Override
            public void onError(String message) {
            }
        });
        loadVideos();
    }

    private void bindChannel() {
        tvName.setText(channel.getName());
        tvFollowers.setText(getString(R.string.people_subscription, String.valueOf(channel.getNumFollow())));
        tvDescription.setText(channel.getDescription());
        tvDescription.setVisibility(channel.getDescription() == null || channel.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        ImageBusiness.loadImage16x9(channel.getUrlImageCover(), ivCover);
        ImageBusiness.loadChannelAvatar(ivAvatar, channel.getUrlImage());
        subscribeLayout.setChannel(channel);
    }

    private void loadVideos() {
        // Returns at once while a request is out or after the last page, so repeated load-more
        // calls ask for each page only once.
        if (loading || !hasMore) return;
        loading = true;
        // The offset is the count already held: with 20 videos loaded, the next call asks for 20
        // more from offset 20.
        applicationController.getAppComponent().client().loadVideosOfChannel(channel.getId(), videos.size(), PAGE_SIZE,
                new DataListener<ArrayList<Video>>() {
                    @Override
                    public void onData(String message, ArrayList<Video> page) {
                        if (isFinishing()) return;
                        if (page != null) {
                            for (Video video : page) {
                                // A video without its own channel gets this channel, so its card
                                // shows this channel's name instead of an empty one.
                                if (video.getChannel() == null) video.setChannel(channel);
                                videos.add(video);
                            }
                        }
                        // Only a full page means there may be more: 20 videos keep paging on,
                        // while 13 videos or a null page stop it.
                        hasMore = page != null && page.size() >= PAGE_SIZE;
                        adapter.setItems(videos);
                    }

                    @Override
                    public void onError(String message) {
                        // An error ends paging for this screen; the videos already shown stay.
                        hasMore = false;
                    }

                    @Override
                    public void onComplete() {
                        // loading is cleared here rather than in onData, so the guard holds until
                        // the request has finished. The empty text shows only when no video at all
                        // was loaded.
                        loading = false;
                        if (!isFinishing()) tvEmpty.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        loadVideos();
    }

    @Override
    public void onObjectBind(Object item, int position) {
        if (item instanceof Video) {
            // A card tap opens the video through the app component's settings().
            applicationController.getAppComponent().settings().openVideo(this, (Video) item);
        }
    }

    @Override
    public void onObjectRemove(Object item, int position) {
        if (item instanceof Video) {
            // The card's more button shows the video's info through settings().
            applicationController.getAppComponent().settings().showVideoInfo(this, (Video) item);
        }
    }

    @Override
    public void onObjectHide(Object item, int position) {
    }

    /**
     * The button flipped the follow state: the server and the other screens of the tab learn it.
     */
    @Override
    public void onSubscribe(Channel changed) {
        // An anonymous user gets the login dialog, and nothing is sent or dispatched.
        if (applicationController.getAccountManager().isAnonymousLogin()) {
            showLoginDialog(null);
            return;
        }
        // The follow state sent is the one the changed channel now holds. The event dispatcher
        // then tells the other tab screens, and the follower count is redrawn from the same
        // object.
        applicationController.getAppComponent().analytics().setFollowed(changed.getId(), changed.isFollow());
        applicationController.getTabVideoEventDispatcher().onChannelSelected(changed);
        tvFollowers.setText(getString(R.string.people_subscription, String.valueOf(changed.getNumFollow())));
    }

    @Override
    public void onOpenApp(Channel changed, boolean preInstall) {
        // Only a non-empty package name is passed to openApp.
        if (changed.getPackageAndroid() != null && !changed.getPackageAndroid().isEmpty()) {
            c.g.b.menu.ListUtils.openApp(this, changed.getPackageAndroid());
        }
    }
}
