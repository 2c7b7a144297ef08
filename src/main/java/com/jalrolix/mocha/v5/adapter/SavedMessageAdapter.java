/*
 * Keeps its own copy of the rows, replaced wholesale by setItems or shortened one row at a time by
 * removeItemAt, and binds each row by its runtime class: a ThreadSummary only when the adapter
 * type is TYPE_SAVED_MESSAGE, a Contact under any type. Every button reports the holder's current
 * adapter position to the single listener. A removeItem callback drops no row by itself;
 * removeItemAt must be called for that.
 */
package com.jalrolix.mocha.v5.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.message.ThreadSummary;
import com.natcom.superapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the setting lists: blocked contacts (type 1: name, number and a remove button) or saved
 * notes (type 2: thread name, text, time, an edit and a remove button). Listener positions are
 * adapter positions, the same as the index in the list given to setItems.
 */
public class SavedMessageAdapter extends RecyclerView.Adapter<SavedMessageAdapter.RowHolder> {
    public static final int TYPE_BLOCKED = 1;
    public static final int TYPE_SAVED_MESSAGE = 2;

    public interface AdapterActionListener {
        void onItemClick(int position);

        void removeItem(int position);

        default void onEditItem(int position) {
        }

        default void onItemLongClick(int position) {
        }
    }

    private final Context context;
    private final int type;
    /**
     * A private copy, so later changes to the caller's list reach the adapter only through another
     * setItems.
     */
    private final List<Object> items = new ArrayList<>();
    private AdapterActionListener listener;

    public SavedMessageAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setListener(AdapterActionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<?> newItems) {
        items.clear();
        // A null list leaves the adapter empty.
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void removeItemAt(int position) {
        // Out-of-range positions are ignored, e.g. removeItemAt(4) when only 4 rows (0 to 3)
        // remain.
        if (position < 0 || position >= items.size()) return;
        items.remove(position);
        // notifyItemRemoved rather than a full refresh shifts later rows up by one, and their
        // click handlers pick up the new index because they read it when pressed.
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_v5_saved_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        Object item = items.get(position);
        if (type == TYPE_SAVED_MESSAGE && item instanceof ThreadSummary) {
            ThreadSummary message = (ThreadSummary) item;
            holder.title.setText(message.getThreadName());
            holder.content.setText(message.getContent());
            holder.time.setVisibility(View.VISIBLE);
            // The timestamp is shown relative to the current time, e.g. "5 minutes ago".
            holder.time.setText(DateUtils.getRelativeTimeSpanString(message.getTimestamp()));
            holder.edit.setVisibility(View.VISIBLE);
        } else if (item instanceof Contact) {
            Contact contact = (Contact) item;
            String name = contact.getName();
            // An empty or null name falls back to the number, which then appears in both title and
            // content.
            holder.title.setText(TextUtils.isEmpty(name) ? contact.getNumber() : name);
            holder.content.setText(contact.getNumber());
            // Time and edit are hidden explicitly because the holder may be reused from a note row
            // that made them visible.
            holder.time.setVisibility(View.GONE);
            holder.edit.setVisibility(View.GONE);
        }
        // All four handlers are set again on each bind; each reads the position when pressed, not
        // when bound.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onItemClick(pos);
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onItemLongClick(pos);
            // Returning true consumes the long press even when no listener is set, so no click
            // follows it.
            return true;
        });
        holder.edit.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onEditItem(pos);
        });
        holder.remove.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.removeItem(pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;
        final TextView time;
        final View edit;
        final View remove;

        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvSavedTitle);
            content = itemView.findViewById(R.id.tvSavedContent);
            time = itemView.findViewById(R.id.tvSavedTime);
            edit = itemView.findViewById(R.id.btnSavedEdit);
            remove = itemView.findViewById(R.id.btnSavedRemove);
        }
    }
}
