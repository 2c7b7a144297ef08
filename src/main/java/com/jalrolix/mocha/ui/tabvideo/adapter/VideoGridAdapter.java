/*
 * Binds video items into holder_video_grid cards through VideoGridHolder. The holder fills the
 * title, channel name and thumbnail, and wires the card and its more button to the
 * ObjectActionListener. Items are whatever the base adapter holds; only Video items are drawn.
 */
package com.jalrolix.mocha.ui.tabvideo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.listener.ObjectActionListener;

import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.natcom.superapp.R;

/**
 * A two-column grid of video cards. A tap on a card is reported as onObjectBind (open the video)
 * and a tap on its "more" button as onObjectRemove (the options sheet).
 */
public class VideoGridAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, Object> {
    private ObjectActionListener listener;

    public VideoGridAdapter(Activity activity) {
        super(activity);
    }

    public void setListener(ObjectActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The card is inflated with the base adapter's inflater without attaching it, since
        // RecyclerView adds the view itself.
        return new VideoGridHolder(inflater.inflate(R.layout.holder_video_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(getItem(position), position);
    }

    private class VideoGridHolder extends BaseViewHolder {
        final ImageView ivThumb;
        final TextView tvTitle;
        final TextView tvChannel;
        final View btnMore;

        VideoGridHolder(View view) {
            super(view);
            ivThumb = view.findViewById(R.id.iv_thumb);
            tvTitle = view.findViewById(R.id.tv_title);
            tvChannel = view.findViewById(R.id.tv_channel_name);
            btnMore = view.findViewById(R.id.iv_more);
        }

        @Override
        public void bindData(final Object item, final int position) {
            // Anything that is not a Video leaves the holder's views and click listeners as they
            // were.
            if (!(item instanceof Video)) return;
            Video video = (Video) item;
            tvTitle.setText(video.getTitle());
            // A video with no channel shows an empty channel name.
            tvChannel.setText(video.getChannel() == null ? "" : video.getChannel().getName());
            ImageBusiness.loadVideoThumbnail(video.getImagePath(), ivThumb);
            itemView.setOnClickListener(v -> {
                // The listener is read at click time, so setListener after binding still takes
                // effect; with none set, a tap does nothing. The position sent is the one from
                // this bind.
                if (listener != null) listener.onObjectBind(item, position);
            });
            btnMore.setOnClickListener(v -> {
                if (listener != null) listener.onObjectRemove(item, position);
            });
        }
    }
}
