/*
 * PagerAdapter that reuses page views. destroyItem removes a page and hands it to a ViewRecycler
 * keyed by position and view type; instantiateItem asks that recycler for a matching scrap view
 * and passes it, possibly null, to the subclass's getView as convertView. Pages are the views
 * themselves, so isViewFromObject compares identity.
 */
package com.jalrolix.mocha.module.keeng.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final ViewRecycler recycler;

    public RecyclingPagerAdapter() {
        this(new ViewRecycler());
    }

    RecyclingPagerAdapter(ViewRecycler recycler) {
        this.recycler = recycler;
        // getViewTypeCount is called from the constructor, before any subclass field is
        // initialized, so overrides must return a constant of at least 1.
        recycler.setViewTypeCount(getViewTypeCount());
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);

        final int viewType = getItemViewType(position);
        // Views of IGNORE_ITEM_VIEW_TYPE are neither stored here nor reused in instantiateItem.
        if (viewType != android.widget.Adapter.IGNORE_ITEM_VIEW_TYPE) {
            recycler.addScrapView(view, position, viewType);
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View recycledView = null;
        final int viewType = getItemViewType(position);
        if (viewType != android.widget.Adapter.IGNORE_ITEM_VIEW_TYPE) {
            recycledView = recycler.getScrapView(position, viewType);
        }
        View view = getView(position, recycledView, container);
        container.addView(view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        // Moves active views to scrap before the pager re-queries its pages.
        recycler.scrapActiveViews();
        super.notifyDataSetChanged();
    }
}
