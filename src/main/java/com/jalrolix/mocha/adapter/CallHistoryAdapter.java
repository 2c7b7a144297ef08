package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.database.model.CallHistory;
import com.jalrolix.mocha.holder.w.CallHistoryHolder;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * The call history: who, what kind of call, how many and when, with buttons to call back by
 * voice or video (told to the listener). Names get the row's width less the buttons.
 */
public class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryHolder> {
    /** The call-back buttons of a row, and a tap on the row itself. */
    public interface CallHistoryListener {
        void onCallClick(CallHistory item);

        void onVideoCallClick(CallHistory item);

        void onItemClick(CallHistory item);
    }

    private final Context context;
    private final CallHistoryListener listener;
    private ArrayList<CallHistory> items;

    public CallHistoryAdapter(Context context, ArrayList<CallHistory> items, CallHistoryListener listener) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
        this.listener = listener;
    }

    public void setItems(ArrayList<CallHistory> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    @NonNull
    @Override
    public CallHistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CallHistoryHolder holder = new CallHistoryHolder(LayoutInflater.from(context)
                .inflate(R.layout.holder_call_history, parent, false), context, listener);
        int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        float density = context.getResources().getDisplayMetrics().density;
        holder.setMaxWidth(width - Math.round(152 * density));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CallHistoryHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
