package com.jalrolix.mocha.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.ui.ItemClickListener;

/**
 * Base of the RecyclerView rows: keeps the row view and binds one item to it.
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {
    private ItemClickListener itemClickListener;

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Hands a tap or a long press on the whole row to the listener set by setItemClickListener,
     * with the row's position and item.
     */
    public void bindItemClick(final int position, final Object item) {
        if (itemClickListener == null) {
            return;
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(view, position, item);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                itemClickListener.onItemLongClick(view, position, item);
                return true;
            }
        });
    }

    public abstract void bind(Object object);
}
