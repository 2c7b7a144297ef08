/*
 * Shows the image paths of a post as fixed-size square thumbnails built in code: each is a
 * FrameLayout holding a center-cropped picture with a close icon pinned to its top end corner. The
 * adapter owns a mutable list of file paths, and getImages hands out that same list, so removals
 * made here are seen by anyone holding it. Tapping the close icon removes the path at the holder's
 * current position, animates that single removal, then calls the listener.
 */
package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.natcom.superapp.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The pictures picked for a new post, as thumbnails; the cross on a thumbnail takes it out of the
 * post and tells the listener.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageHolder> {
    /** The list of pictures changed (one was removed). */
    public interface Listener {
        void onFeedListChanged();
    }

    private final Context context;
    private final Listener listener;
    /**
     * Never null; setImages turns null into an empty list.
     */
    private ArrayList<String> images = new ArrayList<>();

    public ImageListAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images == null ? new ArrayList<>() : images;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        // 96 dp in pixels: at density 2.0 the cell is 192 px square, and the close icon below (24
        // dp) is 48 px.
        int size = Math.round(96 * density);
        FrameLayout cell = new FrameLayout(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // setMargins takes raw pixels, so these four are not scaled by density.
        params.setMargins(4, 4, 4, 4);
        cell.setLayoutParams(params);
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(size, size));
        ImageView remove = new ImageView(parent.getContext());
        remove.setImageResource(R.drawable.ic_ab_close);
        int removeSize = Math.round(24 * density);
        // Added after the picture, so it draws on top of it inside the FrameLayout.
        cell.addView(remove, new FrameLayout.LayoutParams(removeSize, removeSize, Gravity.TOP | Gravity.END));
        return new ImageHolder(cell, image, remove);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageHolder holder, int position) {
        String path = images.get(position);
        // Glide loads from the local file and center-crops the result to the view.
        Glide.with(context).load(new File(path)).centerCrop().into(holder.image);
        holder.remove.setOnClickListener(v -> {
            // The position is read at tap time because earlier removals shift the indices; -1, or
            // an index past the current end, is ignored.
            int index = holder.getAdapterPosition();
            if (index < 0 || index >= images.size()) return;
            images.remove(index);
            // notifyItemRemoved animates just this cell instead of redrawing everything. The
            // listener runs after the list is already one shorter.
            notifyItemRemoved(index);
            if (listener != null) listener.onFeedListChanged();
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView remove;

        ImageHolder(FrameLayout itemView, ImageView image, ImageView remove) {
            super(itemView);
            this.image = image;
            this.remove = remove;
        }
    }
}
