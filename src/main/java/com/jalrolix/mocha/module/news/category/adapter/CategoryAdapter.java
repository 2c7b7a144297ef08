/*
 * Backs an AdapterView with a list of ContentItems: setItems swaps the list and redraws, getView
 * binds each row's name and heart, and a row tap flips the item's selected flag in place, redraws,
 * then reports the item and its index.
 */
package com.jalrolix.mocha.module.news.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.shared.listener.CategoryChangeListener;
import com.jalrolix.mocha.module.shared.model.ContentItem;

import java.util.ArrayList;

/**
 * The rows of the category editor: a category's name and a heart that a tap turns on or off. Each
 * change is told to the listener with the row's index.
 */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private final CategoryChangeListener listener;
    /**
     * Never null, because it starts empty and setItems turns null into an empty list, so getCount
     * returns 0 before any data arrives.
     */
    private ArrayList<ContentItem> items = new ArrayList<>();

    public CategoryAdapter(Context context, CategoryChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(ArrayList<ContentItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContentItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is rebound as is; a new row is inflated against parent for its
        // layout params but not attached to it.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.holder_news_category, parent, false);
        final ContentItem item = items.get(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(item.getName());
        ImageView favourite = view.findViewById(R.id.iv_favourite);
        favourite.setImageResource(item.isSelected() ? R.drawable.ic_v5_heart_violet : R.drawable.ic_v5_heart_normal);
        // The flag is flipped before notifyDataSetChanged so the redraw shows the new heart, and
        // the listener receives the item already changed; position is captured at bind time and
        // refreshed by each redraw.
        view.setOnClickListener(v -> {
            item.setSelected(!item.isSelected());
            notifyDataSetChanged();
            if (listener != null) listener.onCategoryChanged(item, position);
        });
        return view;
    }
}
