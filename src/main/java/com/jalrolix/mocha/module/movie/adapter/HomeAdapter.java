/*
 * Adapter for the movie home screen, where each MovieItem's own type code picks the row layout and
 * holder. Holders are built per type in onCreateViewHolder and then given the raw item in
 * onBindViewHolder. Rows with nested lists take their child views from three pools owned by this
 * adapter, so rows of one kind reuse each other's child views while scrolling. Holders get the
 * listener when they are constructed, so setListener must run before rows are created.
 */
package com.jalrolix.mocha.module.movie.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import c.g.b.menu.Logger;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.helper.ads.AdsNativeViewHolder;
import com.jalrolix.mocha.module.movie.listener.CategoryDetailEventHandler;
import com.jalrolix.mocha.module.movie.model.MovieItem;
import com.jalrolix.mocha.module.movie.holder.BoxContentHolder;
import com.jalrolix.mocha.module.tab_home.holder.SlideBannerHolder;

public class HomeAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, MovieItem> {
    private CategoryDetailEventHandler listener;
    /**
     * Codes 2, 3 and 4, and 5 each get their own pool. Code 5 rows never share child views with
     * the 3 and 4 rows, even though all three use the same layout.
     */
    private RecyclerView.RecycledViewPool bannerPool = new RecyclerView.RecycledViewPool();
    private RecyclerView.RecycledViewPool boxPool = new RecyclerView.RecycledViewPool();
    private RecyclerView.RecycledViewPool tabPool = new RecyclerView.RecycledViewPool();

    public HomeAdapter(Activity activity) {
        super(activity);
    }

    public void setListener(CategoryDetailEventHandler listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item yields -1, which no case handles, so it ends in the fallback holder.
        MovieItem item = getItem(position);
        return item != null ? item.getType() : -1;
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
        // Codes 3 and 4 build the same holder and layout, differing only by the viewType handed to
        // it. Code 5 repeats that construction but attaches tabPool.
        switch (viewType) {
            case 2:
                SlideBannerHolder holder = new SlideBannerHolder(inflater.inflate(R.layout.holder_box_banner_tab_home, parent, false), context, listener, false);
                // The pool is attached only when the holder exposes a nested list; otherwise the
                // holder is returned as it is.
                if (holder.getRecyclerView() != null) {
                    holder.getRecyclerView().setRecycledViewPool(bannerPool);
                }
                return holder;
            case 3:
            case 4:
                BoxContentHolder boxContentHolder = new BoxContentHolder(inflater.inflate(R.layout.holder_box_content_tab_movie, parent, false), activity, listener, viewType);
                if (boxContentHolder.getRecyclerView() != null) {
                    boxContentHolder.getRecyclerView().setRecycledViewPool(boxPool);
                }
                return boxContentHolder;
            case 5:
                BoxContentHolder holder1 = new BoxContentHolder(inflater.inflate(R.layout.holder_box_content_tab_movie, parent, false), activity, listener, viewType);
                if (holder1.getRecyclerView() != null) {
                    holder1.getRecyclerView().setRecycledViewPool(tabPool);
                }
                return holder1;
            case 10:
                // Code 10 gets the ad layout, yet like every row it still receives its MovieItem
                // through bindData.
                return new AdsNativeViewHolder(inflater.inflate(R.layout.ad_unified_medium, parent, false));
        }
        // Any other code, including -1, is logged and shown with the fallback holder instead of
        // throwing.
        Logger.log(tag, "onCreateViewHolder other viewType: " + viewType);
        return new FallbackViewHolder(inflater, parent);
    }

}
