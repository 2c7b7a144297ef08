/*
 * Simplifies ItemAdapter for rows that need no holder fields: each row gets a plain
 * ItemViewHolder, and binding looks up the item at the position and passes it with the row view to
 * bind.
 */
package com.jalrolix.mocha.module.loyalty.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ListItemAdapter<T> extends ItemAdapter<T, ListItemAdapter<T>.ItemViewHolder> {

    public abstract void bind(View layoutView, T data, int position);

    @Override
    public void bindViewHolder(View layoutView, int position) {
        bind(layoutView, getItem(position), position);
    }

    @Override
    public ItemViewHolder createViewHolder(View itemView, int viewType) {
        return new ItemViewHolder(itemView);
    }

    /**
     * An inner class, so each holder belongs to its adapter instance; it holds nothing beyond the
     * row view.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
