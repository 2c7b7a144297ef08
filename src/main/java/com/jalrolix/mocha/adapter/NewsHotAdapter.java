/*
 * Binds NewsHotModel items to item_news_hot rows, each showing a picture loaded by Glide and the
 * title. The binding lives in the static, package-level bindNews, and NewsHotDetailAdapter reuses
 * it and NewsHolder for its related-news rows. A tap passes the row's item to the optional
 * listener.
 */
package com.jalrolix.mocha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.database.model.onmedia.NewsHotModel;
import com.natcom.superapp.R;

import java.util.ArrayList;

/** The hot news: each item's picture and title; a tap opens the item. */
public class NewsHotAdapter extends RecyclerView.Adapter<NewsHotAdapter.NewsHolder> {
    public interface ItemListener {
        void onNewsHotClick(NewsHotModel item);
    }

    private final Context context;
    /**
     * Held by reference and may be null, which getItemCount reports as zero rows.
     */
    private final ArrayList<NewsHotModel> items;
    private final ItemListener listener;

    public NewsHotAdapter(Context context, ArrayList<NewsHotModel> items, ItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public NewsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NewsHolder(LayoutInflater.from(context).inflate(R.layout.item_news_hot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NewsHolder holder, int position) {
        bindNews(context, holder, items.get(position), listener);
    }

    /** Shows a news item in a row of item_news_hot; a tap tells the listener. */
    static void bindNews(Context context, NewsHolder holder, final NewsHotModel item, final ItemListener listener) {
        holder.title.setText(item.getTitle());
        // Loading into a view that Glide already loaded into replaces the earlier request, so a
        // recycled row does not show the previous item's picture.
        Glide.with(context).load(item.getImage()).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            // The item is captured at each bind, so a recycled row reports the item it shows now.
            if (listener != null) listener.onNewsHotClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class NewsHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        NewsHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_news_hot);
            title = itemView.findViewById(R.id.tv_news_hot_title);
        }
    }
}
