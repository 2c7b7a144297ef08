/*
 * Shows each TextFlag's text as a full-width, centered TextView chip built in code, colored by its
 * flag, and reports taps by adapter position to OnItemSelected. The list is held by reference.
 */
package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.database.model.TextFlag;

import java.util.ArrayList;

/** The suggested texts (moods) of a confide post as chips; the flagged one is shown selected. */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ChipHolder> {
    /** A chip was tapped. */
    public interface OnItemSelected {
        void onSelected(int position);
    }

    private final Context context;
    private final OnItemSelected listener;
    private ArrayList<TextFlag> items;

    public SuggestionAdapter(Context context, ArrayList<TextFlag> items, OnItemSelected listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must, or the rows keep showing the old list.
     */
    public void setItems(ArrayList<TextFlag> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView chip = new TextView(context);
        // 10dp of padding on every side, for example 30px at density 3.
        int padding = Math.round(10 * context.getResources().getDisplayMetrics().density);
        chip.setPadding(padding, padding, padding, padding);
        chip.setGravity(Gravity.CENTER);
        chip.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ChipHolder(chip);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChipHolder holder, int position) {
        TextFlag item = items.get(position);
        TextView chip = (TextView) holder.itemView;
        chip.setText(item.getText());
        boolean selected = item.isFlagged();
        chip.setSelected(selected);
        // The flagged chip gets the selected background and text colors and every other chip the
        // plain pair; both are set on each bind because holders are reused.
        chip.setBackgroundColor(selected ? 0xFF6A1B9A : 0xFFEEEEEE);
        chip.setTextColor(selected ? 0xFFFFFFFF : 0xFF212121);
        chip.setOnClickListener(v -> {
            // The position is read when the tap happens, not at bind time, so it follows moves; it
            // is NO_POSITION (-1) if the row was removed before the tap.
            if (listener != null) listener.onSelected(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return items == null ? 0 : items.size();
    }

    static class ChipHolder extends RecyclerView.ViewHolder {
        ChipHolder(TextView itemView) {
            super(itemView);
        }
    }
}
