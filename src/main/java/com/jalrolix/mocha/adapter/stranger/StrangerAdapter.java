/*
 * Lists stranger places as plain text rows, built in code instead of inflated, each showing the
 * StrangerModel's name. A tap passes the row view, its current adapter position and the bound
 * model to the ItemClickListener, if one is set. setData swaps the list without notifying the
 * view.
 */
package com.jalrolix.mocha.adapter.stranger;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.database.model.StrangerModel;
import com.jalrolix.mocha.ui.ItemClickListener;

import java.util.ArrayList;

/** The places to pick from when filtering strangers by location; a tap hands the listener the place. */
public class StrangerAdapter extends RecyclerView.Adapter<StrangerAdapter.PlaceHolder> {
    private final Context context;
    private ArrayList<StrangerModel> items;
    private ItemClickListener itemClickListener;

    public StrangerAdapter(Context context, ArrayList<StrangerModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setData(ArrayList<StrangerModel> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public PlaceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // 14 dp is converted to pixels with the screen density and rounded. At a density of 2.0
        // that gives 28 px on every side.
        int padding = Math.round(14 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        // A fixed colour with full alpha, so the text colour does not follow the theme.
        row.setTextColor(0xFF212121);
        // RecyclerView.LayoutParams make the row fill the list's width and take the height of its
        // text.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PlaceHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull final PlaceHolder holder, int position) {
        final StrangerModel item = items.get(position);
        ((TextView) holder.itemView).setText(item.getName());
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, through getAdapterPosition, and can be
            // RecyclerView.NO_POSITION while a row is being removed. The item, however, is the one
            // captured at bind time.
            if (itemClickListener != null) itemClickListener.onItemClick(v, holder.getAdapterPosition(), item);
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class PlaceHolder extends RecyclerView.ViewHolder {
        PlaceHolder(TextView itemView) {
            super(itemView);
        }
    }
}
