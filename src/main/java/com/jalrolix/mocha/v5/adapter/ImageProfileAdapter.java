/*
 * Feeds a RecyclerView grid from a list of ImageProfile, draws each cell through the image manager
 * and reports taps by position to an optional listener. The mine flag fixed at construction picks
 * the draw call and decides whether refreshData reloads the list from the manager; for a friend's
 * grid refreshData only redraws the list it already holds.
 */
package com.jalrolix.mocha.v5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.call.ImageProfileBusiness;

import com.jalrolix.mocha.database.model.ImageProfile;
import com.natcom.superapp.R;

import java.util.ArrayList;

/**
 * Grid of profile images. The own images (mine) are read again from the image manager on
 * refreshData; a friend's images are the list given and are loaded with their thumbnails first.
 */
public class ImageProfileAdapter extends RecyclerView.Adapter<ImageProfileAdapter.ImageHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private ArrayList<ImageProfile> images;
    private final Context context;
    private final ImageProfileBusiness imageManager;
    private final boolean mine;
    private OnItemClickListener listener;

    public ImageProfileAdapter(ArrayList<ImageProfile> images, Context context, ImageProfileBusiness imageManager, boolean mine) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder can read it
        // without checks.
        this.images = images != null ? images : new ArrayList<>();
        this.context = context;
        this.imageManager = imageManager;
        this.mine = mine;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void refreshData() {
        // A null result from the manager keeps the current list instead of replacing it, so the
        // list field is never set to null here.
        if (mine && imageManager.getImageProfiles() != null) {
            images = imageManager.getImageProfiles();
        }
        // The whole grid is redrawn even when the list was kept, since the new list may differ at
        // any position.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_v5_image_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        ImageProfile image = images.get(position);
        if (mine) {
            imageManager.displayImageProfile(holder.image, image, false);
        } else {
            imageManager.displayImageProfileFriendWithThumb(holder.image, image);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, so a holder that moved after
            // inserts or removals reports its current index; NO_POSITION, given while the row is
            // being removed, is ignored.
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onItemClick(pos);
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivImageProfile);
        }
    }
}
