/*
 * Grid adapter for series lists, where the row style depends on both the item class and the
 * category given to setStatus. Movie items become plain grid rows, or liked or watched rows when
 * the category id matches one of three fixed ids. LastViewed items always use the watched layout.
 * Category, mode and listener are read only when types are computed or holders created, so set
 * them before showing the list and notify the adapter after changing them.
 */
package com.jalrolix.mocha.module.movie.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.module.movie.listener.CategoryDetailEventHandler;
import app.movie.model.Category2;
import app.movie.model.LastViewed;
import app.movie.model.Movie;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.holder.content.MovieDetailHolder;

public class TvSeriesAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, Object> {
    private CategoryDetailEventHandler listener;
    private Category2 statusInfo;
    /**
     * mode is passed to each MovieDetailHolder at construction, so setMode reaches only holders
     * created afterwards.
     */
    private int mode;

    public TvSeriesAdapter(Activity activity) {
        super(activity);
    }

    public void setStatus(Category2 statusInfo) {
        this.statusInfo = statusInfo;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof Movie) {
            // With category id "-7" or "-8" a Movie gets code 2, and with "-4" code 3. A null
            // statusInfo or any other id gives 1.
            if (statusInfo != null) {
                if ("-7".equals(statusInfo.getId())) return 2;
                if ("-8".equals(statusInfo.getId())) return 2;
                if ("-4".equals(statusInfo.getId())) return 3;
            }
            return 1;
        } else if (object instanceof LastViewed) {
            // A LastViewed item always gets code 3, whatever the category.
            return 3;
        }
        return -1;
    }

    public void setListener(CategoryDetailEventHandler listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                // Only code 1 turns on grid mode; codes 2 and 3 leave the holder's own default.
                MovieDetailHolder holder = new MovieDetailHolder(inflater.inflate(R.layout.holder_grid_movie, parent, false),
                        context, listener, mode);
                holder.setGridMode(true);
                return holder;
            case 2:
                holder = new MovieDetailHolder(inflater.inflate(R.layout.holder_grid_movie_liked, parent, false), context, listener, mode);
                // Only liked rows get the category id, and it is null when no category has been
                // set.
                holder.setCategoryId(statusInfo != null ? statusInfo.getId() : null);
                return holder;
            case 3:
                holder = new MovieDetailHolder(inflater.inflate(R.layout.holder_grid_movie_watched, parent, false), context, listener, mode);
                return holder;
        }
        // Unhandled codes, including -1 for null or unknown objects, get the fallback holder.
        return new FallbackViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int position) {
        Object object = getItem(position);
        Logger.log(tag, "onBindViewHolder position:" + position + ", item: " + object);
        baseViewHolder.bindData(object, position);
    }

}
