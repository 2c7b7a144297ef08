/*
 * Binds the articles of one source as rows with the shared news binding and adds no listeners or
 * extras of its own.
 */
package com.jalrolix.mocha.module.newslist.topnow.adapter;

import android.content.Context;

import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;

import java.util.List;

/**
 * Rows of the articles of one source.
 */
public class TopNowNewsAdapter extends NewsDetailsCallback<NewsItem> {

    public TopNowNewsAdapter(Context context, int layoutResId, List<NewsItem> data) {
        super(context, layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsItem item, int position) {
        // The position is unused; each row depends only on its item.
        bindNews(holder, item);
    }
}
