/*
 * Shows ListItem objects in a plain list through ItemHolder, and reuses the holder stored in a
 * recycled view's tag.
 */
package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrolix.mocha.database.model.ListItem;
import com.jalrolix.mocha.holder.ItemHolder;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount returns 0 before setItems is called; passing null to setItems
     * makes later getCount calls throw.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    private LayoutInflater inflater;

    public ItemAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(ArrayList<ListItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's type serves as its id, so two items of the same type report the same id.
        return ((ListItem) getItem(position)).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = (ListItem) getItem(position);
        ItemHolder holder;
        // A new holder inflates the row only when no view is recycled; a recycled view must carry
        // an ItemHolder in its tag.
        if (convertView == null) {
            holder = new ItemHolder(context);
            holder.inflateView(parent, convertView, position, inflater);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.bind(item);
        return holder.getConvertView();
    }
}
