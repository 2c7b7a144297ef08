/*
 * Binds the articles of one category with the shared news binding and exposes the category id it
 * was built for.
 */
package com.jalrolix.mocha.module.newslist.category.adapter;

import android.content.Context;

import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;

import java.util.List;

/**
 * Rows of one news category.
 */
public class CategoryNewsAdapter extends NewsDetailsCallback<NewsItem> {
    /**
     * Fixed at construction; the rows are not checked against it.
     */
    private final int categoryId;

    public CategoryNewsAdapter(Context context, int layoutResId, List<NewsItem> data, int categoryId) {
        super(context, layoutResId, data);
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsItem item, int position) {
        bindNews(holder, item);
    }
}
