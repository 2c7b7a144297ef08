/*
 * Adapter for a mixed list of MovieItem, LastViewed and Movie objects. getItemViewType turns each
 * object into a code, onCreateViewHolder builds the holder for that code, and onBindViewHolder
 * passes the raw object to it. Three of the rows use MovieDetailHolder with different layouts,
 * grid mode and width.
 */
package com.jalrolix.mocha.module.movie.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.movie.model.Movie;
import app.movie.model.LastViewed;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.holder.content.MovieDetailHolder;
import com.jalrolix.mocha.module.movie.listener.CategoryDetailEventHandler;
import com.jalrolix.mocha.module.movie.model.MovieItem;
import com.jalrolix.mocha.module.home.utils.TabHomeUtils;
import com.jalrolix.mocha.module.movie.holder.HorizontalRecyclerHolder;

public class MovieAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, Object> {
    private CategoryDetailEventHandler listener;

    public MovieAdapter(Activity activity) {
        super(activity);
    }

    public void setListener(CategoryDetailEventHandler listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        // LastViewed maps to 9 and Movie to 6. A MovieItem supplies its own code, so it gets a
        // real holder only when that code is 6 to 9; null and other objects give -1.
        if (object instanceof MovieItem)
            return ((MovieItem) object).getType();
        else if (object instanceof LastViewed)
            return 9;
        else if (object instanceof Movie)
            return 6;
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int position) {
        Object object = getItem(position);
        Logger.log(tag, "onBindViewHolder position:" + position + ", item: " + object);
        baseViewHolder.bindData(object, position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            // Codes 7 and 8 are reached only through a MovieItem's own type, since no class check
            // produces them.
            case 7:
                return new HorizontalRecyclerHolder(inflater.inflate(R.layout.holder_recycler_view, parent, false), context, listener);
            case 6:
                MovieDetailHolder movieDetailHolder = new MovieDetailHolder(inflater.inflate(R.layout.holder_large_movie, parent, false), context, listener);
                movieDetailHolder.setGridMode(false);
                return movieDetailHolder;
            case 8:
                movieDetailHolder = new MovieDetailHolder(inflater.inflate(R.layout.holder_grid_movie, parent, false), context, listener);
                movieDetailHolder.setGridMode(true);
                return movieDetailHolder;
            case 9:
                // Watched rows get TabHomeUtils.getTwoItemWidth() as an extra constructor argument
                // and, like code 6, stay out of grid mode.
                movieDetailHolder = new MovieDetailHolder(inflater.inflate(R.layout.holder_grid_movie_watched, parent, false), context, listener, TabHomeUtils.getTwoItemWidth());
                movieDetailHolder.setGridMode(false);
                return movieDetailHolder;

        }
        // Unhandled codes, including -1, get the fallback holder.
        return new FallbackViewHolder(inflater, parent);
    }

}
