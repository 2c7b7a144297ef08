package com.jalrolix.mocha.module.feature.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.common.listener.CategoryCallback;
import com.jalrolix.mocha.module.news.model.CategoryItem;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;

import java.util.List;

/**
 * Rows of the news events. Layout mode 1 lists each event's newest articles under its name (a tap
 * opens the article, its option button the menu); mode 0 shows the event alone. The end of the
 * list asks the screen for more.
 */
public class CategoryAdapter extends NewsDetailsCallback<CategoryItem> {
    private final CategoryCallback callback;
    private int layoutMode;

    public CategoryAdapter(Context context, List<CategoryItem> data, CategoryCallback callback) {
        super(context, R.layout.holder_event_news, data);
        this.callback = callback;
        if (callback != null) setLoadMoreListener(callback::loadMore);
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, CategoryItem item, int position) {
        holder.setText(R.id.tv_title, item.getName());
        LinearLayout container = holder.getView(R.id.layout_items);
        container.removeAllViews();
        if (layoutMode != 1) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (NewsItem news : item.getNews()) {
            View row = inflater.inflate(R.layout.holder_normal_news, container, false);
            BaseViewHolder rowHolder = new BaseViewHolder(row);
            bindNews(rowHolder, news);
            row.setOnClickListener(v -> {
                if (callback != null) callback.onCategoryItemClick(news);
            });
            rowHolder.setOnClickListener(R.id.button_option, v -> {
                if (callback != null) callback.showItemMenu(news);
            });
            container.addView(row);
        }
    }
}
