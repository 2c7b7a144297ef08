package com.jalrolix.mocha.module.keeng.home.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.module.keeng.holder.SlidingBannerDetailHolder;
import com.jalrolix.mocha.module.keeng.listener.ItemClickListener;
import com.jalrolix.mocha.ui.tabvideo.BaseListAdapter;

/**
 * Shows banner slides by creating a SlidingBannerDetailHolder for every view type, each given this
 * adapter's listener and context. Binding is left to the holder's bindItem, which receives the
 * whole items list along with the position.
 */
public class SlidingBannerAdapter extends BaseListAdapter<Object, LinearLayoutManager, RecyclerView.ViewHolder> {
    /**
     * Passed on to each new holder; this class never calls it itself.
     */
    private ItemClickListener listener;

    public SlidingBannerAdapter(Context context, ItemClickListener listener1) {
        super(context);
        listener = listener1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders not derived from BaseListAdapter.BaseViewHolder are skipped.
        if (holder instanceof BaseListAdapter.BaseViewHolder) {
            ((BaseListAdapter.BaseViewHolder) holder).bindItem(items, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SlidingBannerDetailHolder(listener, context, parent);
    }
}
