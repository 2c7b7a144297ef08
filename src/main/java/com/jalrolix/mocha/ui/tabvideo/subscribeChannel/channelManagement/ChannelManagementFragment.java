/*
 * Shows the channel list with pull-to-refresh and paging, and the fragment is also its own
 * FragmentProvider. Once the view is built, setupRecyclerView posts refreshRunnable, so the first
 * load runs after layout. Pull-to-refresh asks the presenter to restart from the beginning, and
 * the scroll listener asks for the next page. Each reply reaches showChannels with the whole
 * accumulated list; it rebuilds the rows, appends the load-more row when more may follow, updates
 * the title count and may fetch another page. The shared loading flag is set by each request path,
 * and each path returns early while it is set; only showChannels clears it.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import c.g.b.menu.ListUtils;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.ui.tabvideo.BaseVideoFragment;
import com.jalrolix.mocha.ui.tabvideo.TabVideoAdapter;
import com.jalrolix.mocha.ui.tabvideo.holder.ChannelNormalHolder;
import com.jalrolix.mocha.ui.tabvideo.subscribeChannel.SubscribeChannelActivity;
import com.jalrolix.mocha.ui.view.load_more.LoadMoreListener;

import java.util.ArrayList;

import javax.inject.Inject;

public class ChannelManagementFragment extends BaseVideoFragment implements ChannelListView, FragmentProvider {

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_channels_title)
    TextView tvChannel;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    Unbinder unbinder;
    private ChannelManagementAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<TabVideoAdapter.ItemObject> items;
    private TabVideoAdapter.ItemObject loadMoreItem;
    /**
     * loading is set just before each request to the presenter and cleared in showChannels.
     * hasMore copies the flag from the last showChannels call.
     */
    private boolean loading = false, hasMore = false;
    /**
     * Set once the fragment has been handed out by getFragment.
     */
    private boolean provided;
    @Inject
    ChannelManagementPresenter presenter;

    @Override
    public Fragment getFragment() {
        provided = true;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any request path, because each one calls presenter.
        injector.inject(this);
        // A single load-more item is made for the fragment's lifetime, so showChannels can remove
        // and re-append the same instance.
        loadMoreItem = new TabVideoAdapter.ItemObject();
        loadMoreItem.setId(String.valueOf(System.currentTimeMillis()));
        loadMoreItem.setInfo(new TabVideoAdapter.EmptyItem());
        loadMoreItem.setType(TabVideoAdapter.ItemType.LOAD_MORE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel_management, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // không cho click item phía sau
        rootView.setOnClickListener(view -> {
        });
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets the bound view fields back to null. That is why the runnable, listeners and
        // showChannels check swipeRefreshLayout and recyclerView for null before use.
        unbinder.unbind();
    }

    private void setupRecyclerView() {
        // Runs on every onCreateView, so a recreated view gets a fresh list and adapter, and a
        // fresh load is posted.
        items = new ArrayList<>();
        adapter = new ChannelManagementAdapter(activity);
        adapter.setListener(channelListener);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setInitialPrefetchItemCount(5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // With no item animator, the subscription-only partial binds show without a change
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setItemViewCacheSize(5);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addOnScrollListener(loadMoreListener); // load more
        // lấy dữ liệu sau khi đã vẽ
        swipeRefreshLayout.post(refreshRunnable); // get data and show loading
        swipeRefreshLayout.setOnRefreshListener(refreshListener); // only get data
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // If a request is already in flight, the post does nothing, so the spinner is not
            // shown twice.
            if (loading) {
                return;
            }
            loading = true;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
            if (presenter != null) {
                presenter.loadChannels();
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // No setRefreshing(true) here, because the swipe gesture already shows the indicator.
            // refreshChannels resets the presenter's offset to 0, so the reply replaces the list.
            if (loading) {
                return;
            }
            loading = true;
            if (presenter != null) {
                presenter.refreshChannels();
            }
        }
    };

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        activity.onBackPressed();
    }

    @Override
    public void showChannels(ArrayList<Channel> channels, boolean hasMore) {
        // The presenter always sends its whole accumulated list, so items is rebuilt from scratch
        // rather than appended to.
        this.hasMore = hasMore;
        this.loading = false;

        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        int totalItemFollow = 0;
        if (ListUtils.isNotEmpty(channels)) {
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                // Counts followed channels across the whole list; for example, 5 channels of which
                // 3 are followed put 3 into the title string.
                if (channel.isFollow()) {
                    totalItemFollow++;
                }
                TabVideoAdapter.ItemObject item = new TabVideoAdapter.ItemObject();
                item.setId(channel.getId());
                item.setInfo(ChannelNormalHolder.ChannelItem.create(channel, i, activity));
                items.add(item);
            }
        }
        // add loading item if has more
        items.remove(loadMoreItem);
        if (hasMore) items.add(loadMoreItem);

        if (swipeRefreshLayout != null) {
            // Turns pull-to-refresh back on after onLoadMore turned it off while a page was
            // loading.
            swipeRefreshLayout.setEnabled(true);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (adapter != null) {
            adapter.updateItems(items);
        }
        // When the rebuilt list is empty, the title keeps whatever text and visibility it had
        // before.
        if (tvChannel != null && items != null && !items.isEmpty()) {
            // số lồng chữ
            String countFollow = getString(R.string.channel_follow_count, totalItemFollow);
            tvChannel.setText(countFollow);
            tvChannel.setVisibility(View.VISIBLE);
        }

        // load more when fewer than 20 items are shown
        if (hasMore && items != null && items.size() < 20 && loadMoreListener != null && recyclerView != null) {
            loadMoreListener.onLoadMore(recyclerView);
        }


    }

    /**
     * onLoadMore turns off pull-to-refresh while a page loads, so a restart cannot start during
     * paging; showChannels turns it back on.
     */
    private LoadMoreListener loadMoreListener = new LoadMoreListener(3) {

        // Starts at 0, which equals RecyclerView.SCROLL_STATE_IDLE, so the very first drag counts
        // as idle-to-dragging.
        private int lastScrollState;

        @Override
        public void onLoadMore(View view) {
            super.onLoadMore(view);
            if (loading) return;

            if (hasMore) { // còn dữ liệu thì tải tiếp
                loading = true;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(false);
                }
                if (presenter != null) {
                    presenter.loadMoreChannels();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (adapter == null || layoutManager == null) {
                return;
            }
            // Idle to dragging tells the
            // adapter and holders that scrolling started. Returning to idle reverses this and
            // refreshes the rows on screen.
            if (lastScrollState == RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                adapter.showLoading();

            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                adapter.hideLoading();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Clamped to the last adapter position; for example, a last visible position of 12
                // with 10 items stops the loop at 9.
                int lastVisibleItemPosition = Math.min(
                        layoutManager.findLastVisibleItemPosition(),
                        adapter.getItemCount() - 1);
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    refreshHolder(i);
                }
            }
            lastScrollState = newState;
        }

        private void refreshHolder(int position) {
            if (recyclerView != null) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                // The load-more row and any position with no bound holder are skipped.
                if (holder instanceof ChannelNormalHolder) {
                    ChannelNormalHolder h = ((ChannelNormalHolder) holder);
                    h.onVisible();
                }
            }
        }
    };

    private ChannelManagementAdapter.ChannelManagementListener channelListener =
            new ChannelManagementAdapter.ChannelManagementListener() {
                @Override
                public void onChannelSelected(Channel channel, boolean animation) {

                }

                @Override
                public void onClickChannel(Channel channel) {
                    // refresh detail fragment
                    if (activity instanceof SubscribeChannelActivity) {
                        ((SubscribeChannelActivity) activity).refreshChannelDetail(channel);
                    }

                    // show detail fragment
                    presenter.onChannelClick(activity, channel);
                }

                @Override
                public void onClickFollow(Channel channel) {
                    // An anonymous user gets the login dialog, and no follow event reaches the
                    // presenter.
                    if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
                        activity.showLoginDialog(null);
                    } else {
                        presenter.onChannelFollowClick(activity, channel);
                    }
                }
            };
}
