package com.jalrolix.mocha.module.loyalty.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.module.gift.listener.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final ArrayList<T> items = new ArrayList<>();
    private ResultCallback<T> listener;

    public void setOnItemClickListener(ResultCallback<T> listener) {
        this.listener = listener;
    }

    public boolean isLastItem(int position) {
        // True only for the final index; for an empty list size minus 1 is -1, so no valid
        // position matches.
        return position == items.size() - 1;
    }

    /**
     * Returns the live list; changes made through it reach the RecyclerView only after the caller
     * notifies the adapter.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bindViewHolder(holder.itemView, position);
    }

    @Override
    @NonNull
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType does not change the layout; every row inflates getLayoutId, and viewType is
        // only passed on to createViewHolder.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return createViewHolder(itemView, viewType);
    }

    /**
     * Copies into the internal list, so later changes to the argument do not affect the adapter;
     * every row is then redrawn.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void bindViewHolder(View layoutView, int position);

    public abstract VH createViewHolder(View itemView, int viewType);

    protected void onItemClick(T data) {
        if (listener != null) {
            listener.onResult(data);
        }
    }
}
