/*
 * Binds each Tiin topic row: the title shows the topic name and opens its article list with name
 * and id, while the inherited addNewsRows fills the items container with the topic's articles and
 * wires two per-article callbacks to the view.
 */
package com.jalrolix.mocha.module.news.categorynow.adapter;

import android.content.Context;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.news.categorynow.view.CategoryNowView;
import com.jalrolix.mocha.module.news.model.entity.TiinCategoryItem;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;

import java.util.List;

/**
 * Rows of the Tiin topics: the topic's name (a tap opens its articles) over its newest articles (a
 * tap opens one, its option button the menu).
 */
public class CategoryNowAdapter extends NewsDetailsCallback<TiinCategoryItem> {
    private final CategoryNowView listener;

    public CategoryNowAdapter(Context context, int layoutResId, List<TiinCategoryItem> data, CategoryNowView listener) {
        super(context, layoutResId, data);
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, TiinCategoryItem item, int position) {
        holder.setText(R.id.tv_title, item.getName());
        holder.setOnClickListener(R.id.tv_title, v -> {
            if (listener != null) listener.openCategoryActivity(item.getName(), item.getId());
        });
        // The first callback goes to onItemSelected and the second to onItemClick; which tap on an
        // article fires which is decided inside addNewsRows, and a null listener makes both do
        // nothing.
        addNewsRows(holder.getView(R.id.layout_items), item.getItems(),
                news -> {
                    if (listener != null) listener.onItemSelected(news);
                },
                news -> {
                    if (listener != null) listener.onItemClick(news);
                });
    }
}
