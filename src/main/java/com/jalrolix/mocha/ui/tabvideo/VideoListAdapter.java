/*
 * Specializes `BaseListAdapter` for untyped video rows held by `VideoViewHolder`. Binding is
 * delegated to the holder, and the holder is pointed back at this adapter when it is attached or
 * detached. Attachment runs the base class's load-more check first.
 */
package com.jalrolix.mocha.ui.tabvideo;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class VideoListAdapter extends BaseListAdapter<Object, RecyclerView.LayoutManager, VideoListAdapter.VideoViewHolder> {

    public VideoListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoListAdapter.VideoViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        holder.bindItemWithPayloads(items, position, payloads);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VideoViewHolder holder) {
        // Sets the same field as `setListener`, so after detaching the holder still refers to this
        // adapter.
        holder.attachListener(this);
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        holder.bindItem(items, position);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VideoViewHolder holder) {
        // The base call may fire load-more before the holder gets its listener.
        super.onViewAttachedToWindow(holder);
        holder.setListener(this);
    }

    public static class VideoViewHolder extends BaseViewHolder {
        /**
         * The adapter that last attached or detached this holder. It is null until the first
         * attach.
         */
        @Nullable
        protected VideoListAdapter listener;

        public VideoViewHolder(View v) {
            super(v);
        }

        public void setListener(@Nullable VideoListAdapter listener) {
            this.listener = listener;
        }

        public void attachListener(@Nullable VideoListAdapter listener) {
            this.listener = listener;
        }
    }
}
