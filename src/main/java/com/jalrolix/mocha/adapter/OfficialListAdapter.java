/*
 * Binds OfficialPage items into item_official_page rows showing name, description and avatar; the
 * application's avatar loader fills the avatar from the page's avatar URL. A tap goes to an
 * optional ItemClickListener with the holder's position at tap time and the page. setItems
 * replaces the list without a notify call.
 */
package com.jalrolix.mocha.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.OfficialPage;
import com.jalrolix.mocha.ui.ItemClickListener;
import com.natcom.superapp.R;

import java.util.ArrayList;

/** The official accounts: avatar, name and description; a tap goes to the item click listener. */
public class OfficialListAdapter extends RecyclerView.Adapter<OfficialListAdapter.OfficialHolder> {
    private final ApplicationController app;
    /**
     * Never null; null becomes an empty list, both in the constructor and in setItems.
     */
    private ArrayList<OfficialPage> items;
    private ItemClickListener itemClickListener;

    public OfficialListAdapter(ApplicationController app, ArrayList<OfficialPage> items) {
        this.app = app;
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setItems(ArrayList<OfficialPage> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public OfficialHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OfficialHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_official_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final OfficialHolder holder, int position) {
        final OfficialPage page = items.get(position);
        // Falls back to the alias when the name is null or empty.
        holder.name.setText(TextUtils.isEmpty(page.getName()) ? page.getAlias() : page.getName());
        holder.description.setText(page.getDescription());
        // A null or empty description is set to GONE so it takes no space. Visibility is set on
        // every bind because holders are reused.
        holder.description.setVisibility(TextUtils.isEmpty(page.getDescription()) ? View.GONE : View.VISIBLE);
        app.getAvatarLoader().setOnMediaAvatar(holder.avatar, page.getAvatarUrl());
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition is read at tap time, so it follows moves, and it can be -1 while
            // the row is being removed.
            if (itemClickListener != null) itemClickListener.onItemClick(v, holder.getAdapterPosition(), page);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class OfficialHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView description;

        OfficialHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.img_official_avatar);
            name = itemView.findViewById(R.id.tv_official_name);
            description = itemView.findViewById(R.id.tv_official_description);
        }
    }
}
