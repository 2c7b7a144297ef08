/*
 * Lists the carrier's data packages in plain TextViews, with an optional title row on top. When
 * the title is non-empty it takes position 0 and every item moves down one: getItemCount adds one
 * and onBindViewHolder subtracts one to reach the item. A DataItem shows its title and its lines
 * joined by newlines; any other object shows its toString. setTitle does not notify the adapter,
 * so a new title only appears once the list is rebound.
 */
package com.jalrolix.mocha.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.main.core.model.DataResponse;

/**
 * The carrier's data packages: the list's title on top, then each package with its title (bold)
 * and its lines.
 */
public class DataPackagesAdapter extends RecyclerView.Adapter<DataPackagesAdapter.RowHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_PACKAGE = 1;
    private final Activity activity;
    private final ArrayList<Object> items;
    private String title;

    public DataPackagesAdapter(Activity activity, ArrayList<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the title row only when there is a title; without one, position 0 is the
        // first package.
        return hasTitle() && position == 0 ? TYPE_TITLE : TYPE_PACKAGE;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(activity);
        // 12 dp in pixels; on a screen of density 3 that is 36 px on each side.
        int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(0xFF212121);
        if (viewType == TYPE_TITLE) row.setTypeface(Typeface.DEFAULT_BOLD);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        if (getItemViewType(position) == TYPE_TITLE) {
            row.setText(title);
            return;
        }
        // With a title, position 3 reads item 2; without one, position 3 reads item 3.
        Object item = items.get(hasTitle() ? position - 1 : position);
        if (item instanceof DataResponse.DataItem) {
            DataResponse.DataItem dataItem = (DataResponse.DataItem) item;
            StringBuilder text = new StringBuilder();
            if (!TextUtils.isEmpty(dataItem.getTitle())) text.append(dataItem.getTitle());
            if (dataItem.getItems() != null) {
                for (String line : dataItem.getItems()) {
                    // The newline goes before every line except when nothing came before it: title
                    // "Daily" with lines "A" and "B" gives "Daily\nA\nB", and with no title the
                    // text starts at "A".
                    if (text.length() > 0) text.append('\n');
                    text.append(line);
                }
            }
            row.setText(text);
        } else {
            // A null item shows as a blank row.
            row.setText(item == null ? "" : item.toString());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, leaving only the title row when there is a title.
        int count = items == null ? 0 : items.size();
        return hasTitle() ? count + 1 : count;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(@NonNull TextView itemView) {
            super(itemView);
        }
    }
}
