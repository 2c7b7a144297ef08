package com.jalrolix.mocha.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.holder.x.SuggestHolder;
import com.natcom.superapp.R;

import java.util.ArrayList;

import app.listener.ItemActionListener;

/**
 * The horizontal strip of official pages in the chat list: one SuggestHolder per page; a tap
 * reaches the listener's onItemEdit with the page.
 */
public class OfficialPageAdapter extends RecyclerView.Adapter<SuggestHolder> {
    private final Context context;
    private final ItemActionListener listener;
    private ArrayList<Object> items;

    public OfficialPageAdapter(Context context, ArrayList<Object> items, ItemActionListener listener) {
        this.context = context;
        this.listener = listener;
        setItems(items);
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public SuggestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.holder_official_page, parent, false);
        return new SuggestHolder(view, context, listener, false);
    }

    @Override
    public void onBindViewHolder(SuggestHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
