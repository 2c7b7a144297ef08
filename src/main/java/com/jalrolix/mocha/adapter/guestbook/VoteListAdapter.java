/*
 * Shows the vote ranking as VoteHolder rows. Each holder gets the VoteListener at creation for its
 * vote button, and on each bind its item, the current ItemClickListener and its position. The list
 * is held by reference and may be null, which counts as empty.
 */
package com.jalrolix.mocha.adapter.guestbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.guestbook.VoteItem;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.holder.guestbook.VoteHolder;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;

/**
 * The vote ranking, one VoteHolder each. The vote button goes to the VoteListener, a tap on the
 * row to the ItemClickListener.
 */
public class VoteListAdapter extends RecyclerView.Adapter<BaseHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<VoteItem> items;
    private final VoteHolder.VoteListener listener;
    private ItemClickListener itemClickListener;

    public VoteListAdapter(Context context, ArrayList<VoteItem> items, VoteHolder.VoteListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    /**
     * Swaps the list without notifying; rows change only after the caller notifies the adapter.
     */
    public void setItems(ArrayList<VoteItem> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The VoteListener is fixed when the holder is made, so a recycled holder keeps it across
        // binds.
        return new VoteHolder(inflater.inflate(R.layout.holder_guest_book_vote, parent, false), context, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        VoteItem item = items.get(position);
        holder.bind(item);
        // Set on every bind, so a listener changed with setItemClickListener reaches rows as they
        // are bound again.
        holder.setItemClickListener(itemClickListener);
        holder.bindItemClick(position, item);
    }
}
