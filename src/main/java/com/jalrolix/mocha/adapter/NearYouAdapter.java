/*
 * Shows StrangerInfo items in StrangerInfoViewHolder rows and routes two kinds of tap to one
 * OnStrangerClickListener. The holder reports its row tap through a MediaActionListener; the
 * adapter's rowListener turns onMediaOpen into onStrangerSelected and leaves save, delete and
 * report empty. The avatar and name views in each row get their own click handlers, which call
 * onStrangerClick instead. setData swaps the list and refreshes the whole view.
 */
package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.database.model.StrangerInfo;
import com.jalrolix.mocha.holder.StrangerInfoViewHolder;
import com.natcom.superapp.R;

import java.util.ArrayList;

import app.listener.MediaActionListener;

/**
 * The people near the user: avatar, name, age, distance and their status or song. A tap on the
 * row selects the person (a chat with them); a tap on the avatar or name opens them.
 */
public class NearYouAdapter extends RecyclerView.Adapter<StrangerInfoViewHolder> {
    public interface OnStrangerClickListener {
        void onStrangerSelected(StrangerInfo stranger);

        void onStrangerClick(StrangerInfo stranger);
    }

    private final Context context;
    private final OnStrangerClickListener listener;
    /**
     * Never null; null becomes an empty list, both in the constructor and in setData.
     */
    private ArrayList<StrangerInfo> items;
    /** The holder's row tap is "select"; its other actions don't occur in this list. */
    private final MediaActionListener rowListener = new MediaActionListener() {
        @Override
        public void onMediaOpen(StrangerInfo item) {
            // This is the only callback that forwards anywhere; the holder's other three actions
            // reach the empty methods below.
            listener.onStrangerSelected(item);
        }

        @Override
        public void onMediaSave(StrangerInfo item) {
        }

        @Override
        public void onMediaDelete(StrangerInfo item) {
        }

        @Override
        public void onMediaReport(StrangerInfo item) {
        }
    };

    public NearYouAdapter(Context context, ArrayList<StrangerInfo> items, OnStrangerClickListener listener) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
        this.listener = listener;
    }

    public void setData(ArrayList<StrangerInfo> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StrangerInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder shares the single rowListener instance.
        return new StrangerInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.holder_stranger_info, parent, false),
                context, rowListener);
    }

    @Override
    public void onBindViewHolder(@NonNull StrangerInfoViewHolder holder, int position) {
        final StrangerInfo item = items.get(position);
        holder.bind(item);
        // A View keeps a single OnClickListener, so setting these after holder.bind makes them the
        // handlers that run on the avatar and name. The lambdas capture this row's item and are
        // set again on each bind.
        holder.itemView.findViewById(R.id.ivAvatar).setOnClickListener(v -> listener.onStrangerClick(item));
        holder.itemView.findViewById(R.id.tvName).setOnClickListener(v -> listener.onStrangerClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
