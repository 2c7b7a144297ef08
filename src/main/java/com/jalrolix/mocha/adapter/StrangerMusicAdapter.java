/*
 * Shows stranger posts two per row: the adapter keeps the list, sizes each cell to half the
 * parent's width and hands each post to a StrangerMusicViewHolder, which binds it and reports
 * actions to the shared MediaActionListener. Both typefaces are built once here and passed to
 * every holder. setData swaps the whole list and redraws every row.
 */
package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.holder.StrangerMusicViewHolder;
import com.natcom.superapp.R;

import java.util.ArrayList;

import app.listener.MediaActionListener;

/**
 * The stranger "listen together" / confide posts, two per row: the poster and who took it up.
 * The holder tells the listener when a post is opened, saved, deleted or reported.
 */
public class StrangerMusicAdapter extends RecyclerView.Adapter<StrangerMusicViewHolder> {
    private final Context context;
    private final MediaActionListener listener;
    /**
     * Built once per adapter, not once per holder, and passed to every holder together with the
     * regular face.
     */
    private final Typeface pendingTypeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
    private final Typeface regularTypeface = Typeface.DEFAULT;
    private ArrayList<StrangerInfo> items;

    public StrangerMusicAdapter(Context context, ArrayList<StrangerInfo> items, MediaActionListener listener) {
        this.context = context;
        // A null list becomes empty, so getItemCount and onBindViewHolder never meet null; a given
        // list is kept as is, not copied.
        this.items = items == null ? new ArrayList<>() : items;
        this.listener = listener;
    }

    public void setData(ArrayList<StrangerInfo> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StrangerMusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Before layout the parent's width is 0, so the screen width is used instead. The cell is
        // half of that less 8dp: a 1080px screen at density 3 gives 540 - 24 = 516px.
        int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        int itemWidth = width / 2 - Math.round(8 * context.getResources().getDisplayMetrics().density);
        return new StrangerMusicViewHolder(LayoutInflater.from(context).inflate(R.layout.holder_stranger_music, parent, false),
                context, listener, pendingTypeface, regularTypeface, itemWidth);
    }

    @Override
    public void onBindViewHolder(@NonNull StrangerMusicViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Posts keep their id across reloads (the lists are swapped wholesale). */
    @Override
    public long getItemId(int position) {
        StrangerInfo item = items.get(position);
        // The session id is the key when it is present, else the room id as text; the id is that
        // key's String hash.
        String key = item.getSessionId() != null ? item.getSessionId() : String.valueOf(item.getRoomId());
        return key.hashCode();
    }
}
