/*
 * Binds each Tiin category article with the inherited bindNews, sending row taps to onItemSelected
 * and option-button taps to onItemClick of the view; the category id is only kept for callers to
 * read back.
 */
package com.jalrolix.mocha.module.news.child.adapter;

import android.content.Context;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.news.child.view.ChildTiinView;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;

import java.util.List;

/**
 * Rows of a Tiin category page: a tap opens the article, the option button its menu.
 */
public class ChildTiinAdapter extends NewsDetailsCallback<NewsItem> {
    private final int category;
    private final ChildTiinView listener;

    public ChildTiinAdapter(Context context, int layoutResId, List<NewsItem> data, int category, ChildTiinView listener) {
        super(context, layoutResId, data);
        this.category = category;
        this.listener = listener;
    }

    public int getCategory() {
        return category;
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsItem item, int position) {
        bindNews(holder, item);
        // Both listeners are set again on every bind, so a recycled holder reports the item now
        // bound to it, not the one it first showed.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemSelected(item);
        });
        holder.setOnClickListener(R.id.button_option, v -> {
            if (listener != null) listener.onItemClick(item);
        });
    }
}
