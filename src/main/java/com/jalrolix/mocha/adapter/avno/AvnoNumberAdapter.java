/*
 * Lists AvnoNumber items, binding each one's number text into holder_avno_number, and passes a tap
 * with the view, the position and the number to an ItemClickListener set after construction.
 * setItems and addItems change the list without notifying, so the caller refreshes the view.
 */
package com.jalrolix.mocha.adapter.avno;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.avno.AvnoNumber;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;

/** The virtual numbers on sale, one row each; a tap hands the number to the click listener. */
public class AvnoNumberAdapter extends RecyclerView.Adapter<AvnoNumberAdapter.NumberHolder> {
    private final LayoutInflater inflater;
    private ArrayList<AvnoNumber> items;
    private ItemClickListener itemClickListener;

    public AvnoNumberAdapter(ApplicationController app, ArrayList<AvnoNumber> items) {
        this.inflater = LayoutInflater.from(app);
        // Null becomes an empty list; a given list is used as is, so a later addItems appends to
        // the caller's own list.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public ArrayList<AvnoNumber> getItems() {
        return items;
    }

    /** Replaces the rows; the caller notifies the change. */
    public void setItems(ArrayList<AvnoNumber> items) {
        // Unlike the constructor this copies, so a later addItems does not touch the caller's
        // list.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    /** Appends the rows; the caller notifies the change. */
    public void addItems(ArrayList<AvnoNumber> more) {
        // A null argument is ignored; items itself is never null, because every assignment turns
        // null into an empty list.
        if (more != null) items.addAll(more);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public NumberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NumberHolder(inflater.inflate(R.layout.holder_avno_number, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NumberHolder holder, int position) {
        AvnoNumber number = items.get(position);
        holder.numberView.setText(number.getNumber());
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // Sends the number captured at bind with the current adapter position, which is -1
                // if the row is gone.
                itemClickListener.onItemClick(v, holder.getAdapterPosition(), number);
            }
        });
    }

    static class NumberHolder extends RecyclerView.ViewHolder {
        final TextView numberView;

        NumberHolder(View view) {
            super(view);
            numberView = view.findViewById(R.id.tvNumber);
        }
    }
}
