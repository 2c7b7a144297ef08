/*
 * Renders channel rows and a trailing load-more row on top of TabVideoAdapter. When the list is
 * diffed, getItemChangePayload returns a Bundle flagged "subscription" only if a row's
 * subscription state changed. The three-argument onBindViewHolder then calls updateSubscription
 * instead of rebinding the whole row. Load-more items get view type -1, which onCreateViewHolder
 * maps to ChannelLoadMoreHolder, and showLoading and hideLoading also raise static scroll
 * notifications on ChannelNormalHolder.
 */
package com.jalrolix.mocha.ui.tabvideo.subscribeChannel.channelManagement;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.ui.tabvideo.holder.ChannelLoadMoreHolder;
import com.jalrolix.mocha.ui.tabvideo.holder.ChannelNormalHolder;

import java.util.List;

class ChannelManagementAdapter extends com.jalrolix.mocha.ui.tabvideo.TabVideoAdapter {

    /**
     * Adds no methods of its own. It gives the fragment's listener a type that passes the
     * ChannelActionListener cast in onCreateViewHolder.
     */
    interface ChannelManagementListener extends ChannelNormalHolder.ChannelActionListener {
    }

    ChannelManagementAdapter(BaseSlidingFragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {

        // An empty payload list means a full bind. Otherwise only the first payload is read, and
        // it must be a Bundle like the one getItemChangePayload builds.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Bundle bundle = (Bundle) payloads.get(0);
            if (holder instanceof ChannelNormalHolder) {
                ChannelNormalHolder itemHolder = (ChannelNormalHolder) holder;
                if (bundle.getBoolean("subscription", false)) {
                    itemHolder.updateSubscription();
                }
            }
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // The fragment calls showLoading when a drag starts from idle and hideLoading when
        // scrolling returns to idle, so these static calls follow that same cycle for all channel
        // holders.
        ChannelNormalHolder.onScrollStarted();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        ChannelNormalHolder.onScrollStopped();
    }

    @Override
    protected Object getItemChangePayload(ItemObject oldInfo, ItemObject newInfo) {
        Bundle diffBundle = new Bundle();

        Copyable oldItem = oldInfo.getInfo();
        Copyable newItem = newInfo.getInfo();

        // If either item is not a ChannelItem, the bundle stays empty and null is returned, which
        // gives no partial payload.
        if (oldItem instanceof ChannelNormalHolder.ChannelItem && newItem instanceof ChannelNormalHolder.ChannelItem) {
            ChannelNormalHolder.ChannelItem oldChannel = (ChannelNormalHolder.ChannelItem) oldItem;
            ChannelNormalHolder.ChannelItem newChannel = (ChannelNormalHolder.ChannelItem) newItem;
            // Kiểm tra xem status có thay đổi không
            if (!oldChannel.getSubscriptionState().equals(newChannel.getSubscriptionState())) {
                diffBundle.putBoolean("subscription", true);
            }
        }

        // Trả về null nếu không có sự khác biệt
        return diffBundle.isEmpty() ? null : diffBundle;
    }

    @Override
    public int getItemViewType(int position) {
        ItemObject item = items.get(position);

        if (item.getType() == ItemType.LOAD_MORE) {
            // onCreateViewHolder maps -1 to the load-more holder; every other type becomes a
            // channel row.
            return -1;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;

        switch (viewType) {
            case -1:
                holder = new ChannelLoadMoreHolder(activity, parent);
                break;
            default:
                // Needs the listener set on this adapter to implement ChannelActionListener; the
                // fragment passes a ChannelManagementListener.
                holder = new ChannelNormalHolder(activity, parent, (ChannelNormalHolder.ChannelActionListener) listener);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        ItemObject item = items.get(position);
        Copyable itemType = item.getInfo();

        // Rows whose info is not a ChannelItem, such as the load-more row's EmptyItem, are left
        // unbound.
        if (holder instanceof ChannelNormalHolder && itemType instanceof ChannelNormalHolder.ChannelItem) {
            ((ChannelNormalHolder) holder).bindData((ChannelNormalHolder.ChannelItem) itemType);
        }
    }

}
