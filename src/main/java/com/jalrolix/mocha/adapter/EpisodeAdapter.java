/*
 * Shows a film's episodes as 44 dp tall cells, each holding a Video's chapter, in whatever grid
 * the caller's layout manager sets. Items come from BaseRecyclerAdapter's list, and each row binds
 * through EpisodeHolder.bindData. The playing episode is drawn red with white text and the others
 * light grey with dark text. A tap reports the cell's Video to the listener with type 0.
 */
package com.jalrolix.mocha.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.model.tab_video.Video;

/**
 * The episodes of a film as a grid of their numbers (chapters); the episode playing is
 * highlighted. A tap selects the episode.
 */
public class EpisodeAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, Object> {

    public interface EpisodeListener {
        void onEpisodeSelected(Video video, int type);
    }

    private EpisodeListener listener;

    public EpisodeAdapter(Activity activity) {
        super(activity);
    }

    public void setListener(EpisodeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 44 dp in pixels for the height; the width fills the cell's column.
        int size = Math.round(44 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        view.setGravity(Gravity.CENTER);
        return new EpisodeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // getItem returns null for a position outside the list, and bindData ignores it.
        holder.bindData(getItem(position), position);
    }

    private class EpisodeHolder extends BaseViewHolder {
        private final TextView tvChapter;

        EpisodeHolder(TextView view) {
            super(view);
            tvChapter = view;
        }

        @Override
        public void bindData(Object item, int position) {
            // A non-Video item leaves the row showing whatever it was last bound to, since nothing
            // is reset first.
            if (!(item instanceof Video)) return;
            final Video video = (Video) item;
            tvChapter.setText(video.getChapter());
            boolean playing = video.isPlaying();
            tvChapter.setBackgroundColor(playing ? 0xFFE53935 : 0xFFEEEEEE);
            tvChapter.setTextColor(playing ? Color.WHITE : 0xFF212121);
            // The listener is read at tap time, so one set after binding still receives the
            // clicks.
            itemView.setOnClickListener(v -> {
                if (listener != null) listener.onEpisodeSelected(video, 0);
            });
        }
    }
}
