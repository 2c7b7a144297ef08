package com.jalrolix.mocha.module.feature.event.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.common.listener.CategoryCallback;
import com.jalrolix.mocha.module.news.model.CategoryItem;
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
        if (layoutMode != 1) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        addNewsRows(container, item.getNews(),
                news -> {
                    if (callback != null) callback.onCategoryItemClick(news);
                },
                news -> {
                    if (callback != null) callback.showItemMenu(news);
                });
    }
}
