/*
 * Grid adapter for related movies. Each Movie item becomes a code-1 row built from the
 * related-movie grid layout, and every other object falls back to a plain holder.
 */
package com.jalrolix.mocha.module.movie.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.module.movie.listener.CategoryDetailEventHandler;
import app.movie.model.Movie;
import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.holder.content.MovieDetailHolder;

public class RelatedMovieAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, Object> {
    private CategoryDetailEventHandler listener;

    private int mode;

    public RelatedMovieAdapter(Activity activity) {
        super(activity);
    }

    public void setListener(CategoryDetailEventHandler listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        // Only Movie instances map to 1; null or any other object gives -1, which reaches the
        // fallback holder.
        if (object instanceof Movie) {
            return 1;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int position) {
        // bindData receives the raw item as Object, so each holder's own code decides how to read
        // it.
        Object object = getItem(position);
        Logger.log(tag, "onBindViewHolder position:" + position + ", item: " + object);
        baseViewHolder.bindData(object, position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                // Each holder captures the listener current at creation, so setListener must run
                // before rows are built; later calls reach only new holders.
                MovieDetailHolder holder = new MovieDetailHolder(inflater.inflate(R.layout.holder_grid_relate_movie, parent, false), context, listener, mode);
                holder.setGridMode(true);
                return holder;
        }
        return new FallbackViewHolder(inflater, parent);
    }

}
