/*
 * Lists the channels the user follows and reloads that list on request. onViewReady sets up the
 * list and asks the injected presenter for the channels. showChannels wraps each one in an item
 * that TabVideoAdapter can hold, and showError shows its message only when nothing is listed. A
 * follow tap flips the channel's state first and then hands the channel to the presenter; a tap on
 * a channel asks the presenter to open it. onTabReselected scrolls back to the top when this
 * page's tab is tapped again.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.detail;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.model.tab_video.Channel;
import com.jalrolix.mocha.ui.tabvideo.BaseVideoFragment;
import com.jalrolix.mocha.ui.tabvideo.TabVideoAdapter;
import com.jalrolix.mocha.ui.tabvideo.holder.ChannelNormalHolder;
import com.jalrolix.mocha.ui.tabvideo.listener.CategoryListener;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The channels the user follows: a page of the video tab ("following") and screen 235 of
 * SubscribeChannelActivity. A tap opens the channel; the button follows or unfollows it.
 */
public class SubscribeChannelFragment extends BaseVideoFragment implements ChannelDetailProvider,
        SubscribeChannelView, CategoryListener, ChannelNormalHolder.ChannelActionListener {

    @Inject
    SubscribeChannelPresenter presenter;

    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private ChannelAdapter adapter;
    /**
     * Tab index read from the POSITION argument in onCreate; onTabReselected compares against it.
     */
    private int position;

    /**
     * Arguments for the page at position of the video tab, for the category categoryId.
     */
    public static Bundle createArguments(int position, int currentItem, String categoryId) {
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        args.putInt("CURRENT_POSITION", currentItem);
        args.putString("CATEGORY_ID", categoryId);
        return args;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before onViewReady, which calls the presenter.
        injector.inject(this);
        if (getArguments() != null) {
            position = getArguments().getInt("POSITION");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscribe_channel;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);
        tvEmpty = view.findViewById(R.id.tv_empty);
        adapter = new ChannelAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        presenter.loadChannels();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.dispose();
    }

    @Override
    public void updateChannel(Channel channel) {
        // The changed channel itself is not used; the whole list is reloaded.
        if (presenter != null) presenter.loadChannels();
    }

    @Override
    public void showChannels(ArrayList<Channel> channels) {
        // Answers that arrive before onViewReady are dropped.
        if (adapter == null) return;
        ArrayList<TabVideoAdapter.ItemObject> items = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            TabVideoAdapter.ItemObject item = new TabVideoAdapter.ItemObject();
            // Each item carries the channel id and a ChannelItem built with the channel's index;
            // ChannelAdapter casts getInfo back to ChannelItem when binding.
            item.setId(channels.get(i).getId());
            item.setInfo(ChannelNormalHolder.ChannelItem.create(channels.get(i), i, activity));
            items.add(item);
        }
        adapter.show(items);
        // The text is set again on every load because showError may have replaced it with the
        // error message.
        tvEmpty.setText(R.string.no_channel_follow);
        tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError() {
        if (tvEmpty == null) return;
        tvEmpty.setText(R.string.e601_error_but_undefined);
        // The error shows only over an empty list; rows already shown stay, with the message
        // hidden. adapter is set together with tvEmpty in onViewReady.
        tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTabReselected(int position) {
        // Acts only when the reselected index equals this page's position.
        if (position == this.position && recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onChannelSelected(Channel channel, boolean animation) {
    }

    @Override
    public void onClickChannel(Channel channel) {
        presenter.openChannel(activity, channel);
    }

    @Override
    public void onClickFollow(Channel channel) {
        // Anonymous users get the login dialog, and the channel stays as it was.
        if (application.getAccountManager().isAnonymousLogin()) {
            activity.showLoginDialog(null);
            return;
        }
        // followChannel sends the state the channel holds, so the flip must come first.
        channel.setFollow(!channel.isFollow());
        presenter.followChannel(channel);
    }

    private class ChannelAdapter extends TabVideoAdapter {

        /**
         * The fragment is both the adapter's listener and each holder's ChannelActionListener.
         */
        ChannelAdapter() {
            super(SubscribeChannelFragment.this.activity);
            setListener(SubscribeChannelFragment.this);
        }

        void show(ArrayList<ItemObject> newItems) {
            // Replaces the whole list and redraws it.
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row is a ChannelNormalHolder, whatever the view type.
            return new ChannelNormalHolder(activity, parent, SubscribeChannelFragment.this);
        }

        /**
         * The cast holds because showChannels stores a ChannelItem in every item's info.
         */
        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            ((ChannelNormalHolder) holder).bindData((ChannelNormalHolder.ChannelItem) items.get(position).getInfo());
        }
    }
}
