/*
 * Binds each article of an event as a row and forwards row taps and option-button taps to the
 * EventDetailView. The display style is shared by all rows, so changing it rebinds the whole list.
 */
package com.jalrolix.mocha.module.news.event.adapter;

import android.content.Context;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.news.event.view.EventDetailView;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;

import java.util.List;

/**
 * Rows of the articles of one event: a tap opens the article, the option button its menu.
 * Display style 1 shows each article's category line, 0 hides it.
 */
public class EventDetailAdapter extends NewsDetailsCallback<NewsItem> {
    private final EventDetailView listener;
    private int displayStyle;

    public EventDetailAdapter(Context context, int layoutResId, List<NewsItem> data, EventDetailView listener) {
        super(context, layoutResId, data);
        this.listener = listener;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
        // Makes every visible row rebind with the new style.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsItem item, int position) {
        bindNews(holder, item);
        // Any style other than 1, including the default 0, hides the category line.
        holder.setVisible(R.id.tv_category, displayStyle == 1);
        holder.itemView.setOnClickListener(v -> {
            // A null listener turns both taps into no-ops.
            if (listener != null) listener.onItemSelected(item);
        });
        holder.setOnClickListener(R.id.button_option, v -> {
            if (listener != null) listener.onNewsItemClick(item);
        });
    }
}
