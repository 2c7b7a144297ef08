package com.jalrolix.mocha.module.news.child.adapter;

import android.content.Context;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.common.base.NewsListCallback;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;

import java.util.List;

/**
 * Rows of a category page of the news tab. The row's option button opens the item menu, and the
 * end of the list asks the page for more.
 */
public class NewsListAdapter extends NewsDetailsCallback<NewsItem> {
    private final int categoryId;
    private final NewsListCallback callback;

    public NewsListAdapter(Context context, int layoutResId, List<NewsItem> data, int categoryId, NewsListCallback callback) {
        super(context, layoutResId, data);
        this.categoryId = categoryId;
        this.callback = callback;
        if (callback != null) setLoadMoreListener(callback::loadMore);
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsItem item, int position) {
        bindNews(holder, item);
        holder.setOnClickListener(R.id.button_option, v -> {
            if (callback != null) callback.showItemOptions(item);
        });
    }
}
