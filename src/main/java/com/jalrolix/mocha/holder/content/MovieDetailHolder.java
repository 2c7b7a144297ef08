package com.jalrolix.mocha.holder.content;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.movie.model.LastViewed;
import app.movie.model.Movie;

import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.keeng.utils.ImageBusiness;
import com.jalrolix.mocha.module.movie.listener.CategoryDetailEventHandler;
import com.natcom.superapp.R;

/**
 * A film card (a Movie, or a LastViewed of the watched list). The grid form shows the poster, the
 * large form the 16:9 picture. A tap plays the film, a long tap or the "more" button opens its
 * options, and the liked card's unlike button removes it from the liked list. The watched card
 * shows how far the film was watched.
 */
public class MovieDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final Context context;
    private final CategoryDetailEventHandler listener;
    private final ImageView ivCover;
    private final TextView tvTitle;
    private final TextView tvDuration;
    private final ProgressBar progressWatched;
    private final View btnUnlike;
    private final View btnMore;
    private boolean gridMode;
    private String categoryId;
    private Object item;

    public MovieDetailHolder(View view, Context context, CategoryDetailEventHandler listener) {
        this(view, context, listener, 0);
    }

    /**
     * A width above 0 fixes the card's width (a row of cards across a horizontal list).
     */
    public MovieDetailHolder(View view, Context context, CategoryDetailEventHandler listener, int width) {
        super(view);
        this.context = context;
        this.listener = listener;
        ivCover = view.findViewById(R.id.iv_cover);
        tvTitle = view.findViewById(R.id.tv_title);
        tvDuration = view.findViewById(R.id.tv_duration);
        progressWatched = view.findViewById(R.id.progress_watched);
        btnUnlike = view.findViewById(R.id.btn_unlike);
        btnMore = view.findViewById(R.id.iv_more);
        if (width > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.width = width;
                view.setLayoutParams(params);
            }
        }
        view.setOnClickListener(v -> {
            if (listener != null && item != null) listener.onItemPlay(item, getAdapterPosition());
        });
        view.setOnLongClickListener(v -> {
            if (listener != null && item != null) listener.onItemLongClick(item, getAdapterPosition());
            return true;
        });
        if (btnMore != null) {
            btnMore.setOnClickListener(v -> {
                if (listener != null && item != null) listener.onItemLongClick(item, getAdapterPosition());
            });
        }
        if (btnUnlike != null) {
            btnUnlike.setOnClickListener(v -> {
                if (listener != null && item != null) listener.onItemUnlike(item, getAdapterPosition());
            });
        }
    }

    /**
     * Grid cards show the poster; other cards show the wide picture.
     */
    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    /**
     * The liked list the card belongs to: its unlike button shows only then.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void bindData(Object object, int position) {
        item = object;
        String name = null;
        String image = null;
        String poster = null;
        String duration = null;
        if (object instanceof Movie) {
            Movie movie = (Movie) object;
            name = movie.getName();
            image = movie.getImagePath();
            poster = movie.getPosterPath();
            duration = movie.getDuration();
        } else if (object instanceof LastViewed) {
            LastViewed lastViewed = (LastViewed) object;
            name = lastViewed.getName();
            image = lastViewed.getImagePath();
            poster = lastViewed.getPosterPath();
            duration = lastViewed.getDuration();
            if (progressWatched != null) {
                long total = lastViewed.getTotalTime();
                progressWatched.setMax(100);
                progressWatched.setProgress(total > 0 ? (int) (lastViewed.getWatchedTime() * 100 / total) : 0);
            }
        }
        if (tvTitle != null) tvTitle.setText(name);
        if (tvDuration != null) {
            tvDuration.setText(duration);
            tvDuration.setVisibility(TextUtils.isEmpty(duration) ? View.GONE : View.VISIBLE);
        }
        if (btnUnlike != null) {
            btnUnlike.setVisibility(categoryId != null ? View.VISIBLE : View.GONE);
        }
        if (ivCover != null) {
            if (gridMode) {
                ImageBusiness.loadPosterImage(TextUtils.isEmpty(poster) ? image : poster, ivCover);
            } else {
                ImageBusiness.loadImageRandomPlaceholder16x9(TextUtils.isEmpty(image) ? poster : image, ivCover);
            }
        }
    }
}
