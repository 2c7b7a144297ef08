/*
 * Shows any list of items in a spinner-style widget through SpinnerHolder. Drop-down rows are
 * drawn with bind and the collapsed selection with bindSelected. A recycled view reuses the holder
 * stored in its tag instead of inflating a new one.
 */
package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrolix.mocha.holder.SpinnerHolder;

import java.util.ArrayList;
import java.util.List;

public class GenericListAdapter<T> extends BaseAdapter {
    private List<T> items;
    private Context context;
    private LayoutInflater inflater;

    public GenericListAdapter(Context mContext, ArrayList<T> mItem) {
        this.context = mContext;
        this.items = mItem;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list is used exactly as passed to the constructor, so a null list makes this throw.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        SpinnerHolder holder;
        // A view is inflated only when nothing is recycled; otherwise the recycled view's tag must
        // already hold a SpinnerHolder or the cast fails.
        if (convertView == null) {
            holder = new SpinnerHolder(context);
            holder.inflateView(parent, convertView, position, inflater);
        } else {
            holder = (SpinnerHolder) convertView.getTag();
        }
        holder.bind(item);
        return holder.getConvertView();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        SpinnerHolder holder;
        if (convertView == null) {
            holder = new SpinnerHolder(context);
            holder.inflateView(parent, convertView, position, inflater);
        } else {
            holder = (SpinnerHolder) convertView.getTag();
        }
        // Uses bindSelected rather than bind, so the collapsed widget can show the chosen item
        // differently from its drop-down row.
        holder.bindSelected(item);
        return holder.getConvertView();
    }
}
