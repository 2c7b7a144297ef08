/*
 * Shows the songs as SongHolder rows inflated with the context's inflater. Each bind hands the row
 * its song, the current click listener and its position, and the holder reports taps to that
 * listener.
 */
package com.jalrolix.mocha.adapter.guestbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.database.model.guestbook.GuestBookSong;
import com.jalrolix.mocha.holder.BaseHolder;
import com.jalrolix.mocha.holder.guestbook.SongHolder;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;

/**
 * The songs to pick for a guest book, one SongHolder row each; a tap picks the song.
 */
public class ListItemAdapter extends RecyclerView.Adapter<BaseHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<GuestBookSong> items;
    private ItemClickListener itemClickListener;

    public ListItemAdapter(Context context, ArrayList<GuestBookSong> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Held by reference, not copied; a null list counts as empty in getItemCount, so no row is
        // bound then.
        this.items = items;
    }

    /**
     * Can be set after rows are bound; rows already shown get the new listener only when they are
     * bound again.
     */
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
        return new SongHolder(inflater.inflate(R.layout.holder_guest_book_song, parent, false), context);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        GuestBookSong song = items.get(position);
        holder.bind(song);
        // Listener and position are handed over again on every bind, since a recycled row may now
        // show another song at another position.
        holder.setItemClickListener(itemClickListener);
        holder.bindItemClick(position, song);
    }
}
