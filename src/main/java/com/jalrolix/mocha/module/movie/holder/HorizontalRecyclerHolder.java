/*
 * Each row owns its own MovieAdapter in a horizontal RecyclerView. Binding swaps in the films of
 * the MovieItem given, and the category event handler is passed on to the adapter.
 */
package com.jalrolix.mocha.module.movie.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.movie.adapter.MovieAdapter;
import com.jalrolix.mocha.module.movie.listener.CategoryDetailEventHandler;
import com.jalrolix.mocha.module.movie.model.MovieItem;
import com.natcom.superapp.R;

/**
 * A row that scrolls the films of a MovieItem sideways, each shown by MovieAdapter.
 */
public class HorizontalRecyclerHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final MovieAdapter adapter;

    public HorizontalRecyclerHolder(View view, Context context, CategoryDetailEventHandler listener) {
        super(view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // The context must be an Activity; any other context fails this cast.
        adapter = new MovieAdapter((Activity) context);
        adapter.setListener(listener);
        BaseRecyclerAdapter.setupHorizontalRecyclerView(context, recyclerView, null, adapter, true);
    }

    @Override
    public void bindData(Object item, int position) {
        // Anything other than a MovieItem clears the row by giving the adapter null.
        if (item instanceof MovieItem) {
            adapter.setItems(((MovieItem) item).getItems());
        } else {
            adapter.setItems(null);
        }
    }
}
