/*
 * Shows one titled row of movies inside a list. The holder creates its own MovieAdapter around a
 * list it owns, and lays the inner list out as a three-column grid or as a horizontal strip,
 * depending on the type passed when it is built. That list is refilled on each bind. A tap on the
 * title or on the view-all control reports the bound row's category and this holder's adapter
 * position to the shared event handler.
 */
package com.jalrolix.mocha.module.movie.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.listener.ThrottledClickListener;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.movie.adapter.MovieAdapter;
import com.jalrolix.mocha.module.movie.listener.CategoryDetailEventHandler;
import com.jalrolix.mocha.module.movie.model.MovieItem;

import java.util.ArrayList;

public class BoxContentHolder extends BaseRecyclerAdapter.BaseViewHolder {
    @Nullable
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @Nullable
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @Nullable
    @BindView(R.id.tv_view_all)
    View btnMore;

    private MovieItem item;
    /**
     * This list is handed to the adapter in the constructor and again after each bind; bindData
     * clears and refills this same list rather than building a new one.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private MovieAdapter adapter;

    public BoxContentHolder(View view, Activity activity, CategoryDetailEventHandler handler, int mType) {
        super(view);
        adapter = new MovieAdapter(activity);
        adapter.setListener(handler);
        adapter.setItems(items);
        // type 5 uses a different list layout from the other types
        if (5 == mType) {
            BaseRecyclerAdapter.setupGridRecycler(activity, recyclerView, null, adapter, 3, R.dimen.v5_spacing_normal, true);

        }else {
            BaseRecyclerAdapter.setupHorizontalRecyclerView(activity, recyclerView, null, adapter, true);
        }
        if (tvTitle != null) {
            tvTitle.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // item is null until a MovieItem has been bound, and again after a bind with
                    // any other object, so taps made then do nothing.
                    if (item != null && handler != null) {
                        handler.onItemOpen(item.getCategory(), getAdapterPosition());
                    }
                }
            });
        }
        if (btnMore != null) {
            btnMore.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (item != null && handler != null) {
                        handler.onItemOpen(item.getCategory(), getAdapterPosition());
                    }
                }
            });
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void bindData(Object object, int position) {
        // The list is cleared before the type check, so binding an object that is not a MovieItem
        // leaves the inner list empty and the row shows no movies.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (object instanceof MovieItem) {
            item = (MovieItem) object;
            items.addAll(item.getItems());
            if (tvTitle != null) {
                tvTitle.setText(item.getTitle());
            }
        } else {
            item = null;
        }
        if (adapter != null) {
            adapter.setItems(items);
        }
    }
}
