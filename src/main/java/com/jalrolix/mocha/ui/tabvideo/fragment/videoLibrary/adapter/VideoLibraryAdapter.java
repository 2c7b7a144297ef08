package com.jalrolix.mocha.ui.tabvideo.fragment.videoLibrary.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.model.tab_video.Video;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.natcom.superapp.R;

/**
 * The saved or watch-later videos of the library: a tap plays a video, its info button opens its
 * options, its remove button takes it off the list.
 */
public class VideoLibraryAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, Video> {

    public interface OnItemListener {
        void onClickVideo(Video video);

        void onClickVideoInfo(Video video);

        void onClickRemoveVideo(Video video);
    }

    private OnItemListener listener;

    public VideoLibraryAdapter(Activity activity) {
        super(activity);
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LibraryHolder(inflater.inflate(R.layout.holder_video_library, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(getItem(position), position);
    }

    private class LibraryHolder extends BaseViewHolder {
        final ImageView ivThumb;
        final TextView tvTitle;
        final TextView tvChannel;
        final View btnInfo;
        final View btnRemove;

        LibraryHolder(View view) {
            super(view);
            ivThumb = view.findViewById(R.id.iv_thumb);
            tvTitle = view.findViewById(R.id.tv_title);
            tvChannel = view.findViewById(R.id.tv_channel_name);
            btnInfo = view.findViewById(R.id.iv_more);
            btnRemove = view.findViewById(R.id.btn_remove);
        }

        @Override
        public void bindData(Object item, int position) {
            if (!(item instanceof Video)) return;
            final Video video = (Video) item;
            tvTitle.setText(video.getTitle());
            tvChannel.setText(video.getChannel() == null ? "" : video.getChannel().getName());
            ImageBusiness.loadVideoThumbnail(video.getImagePath(), ivThumb);
            itemView.setOnClickListener(v -> {
                if (listener != null) listener.onClickVideo(video);
            });
            btnInfo.setOnClickListener(v -> {
                if (listener != null) listener.onClickVideoInfo(video);
            });
            btnRemove.setOnClickListener(v -> {
                if (listener != null) listener.onClickRemoveVideo(video);
            });
        }
    }
}
