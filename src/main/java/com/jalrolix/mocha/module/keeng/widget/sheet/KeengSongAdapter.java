/*
 * Adapts a list of CategoryModel options to option rows. Each row shows the option's label and
 * icon resources. A tap passes that same CategoryModel to the CategoryListener, which decides what
 * the option does.
 */
package com.jalrolix.mocha.module.keeng.widget.sheet;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.CategoryListener;
import com.jalrolix.mocha.module.keeng.base.KeengBaseViewHolder;
import com.jalrolix.mocha.module.keeng.model.CategoryModel;

import java.util.List;

/**
 * The rows of an options sheet: icon and label of each option; a tap hands the option to the
 * listener.
 */
public class KeengSongAdapter extends RecyclerView.Adapter<KeengBaseViewHolder> {
    private final Activity activity;
    private final List<CategoryModel> items;
    private final String tag;
    private final CategoryListener listener;

    public KeengSongAdapter(Activity activity, List<CategoryModel> items, String tag, CategoryListener listener) {
        this.activity = activity;
        this.items = items;
        this.tag = tag;
        this.listener = listener;
    }

    @NonNull
    @Override
    public KeengBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params without being attached;
        // RecyclerView attaches it.
        View view = LayoutInflater.from(activity).inflate(R.layout.holder_category_option, parent, false);
        return new KeengBaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull KeengBaseViewHolder holder, int position) {
        // Final so the click lambda below holds the option bound at this position.
        final CategoryModel item = items.get(position);
        TextView title = holder.getView(R.id.tv_title);
        ImageView icon = holder.getView(R.id.iv_icon);
        // A zero resource id leaves the label or icon as it is.
        if (item.getTitleRes() != 0) title.setText(item.getTitleRes());
        if (item.getIconRes() != 0) icon.setImageResource(item.getIconRes());
        holder.itemView.setOnClickListener(v -> {
            // With a null listener, taps do nothing.
            if (listener != null) listener.onCategorySelected(item);
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }
}
