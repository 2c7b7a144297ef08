package com.jalrolix.mocha.module.common.listener;

import com.jalrolix.mocha.module.news.model.NewsItem;

/**
 * What the rows of the events list ask of their screen: open an article, show its options, load
 * the next page.
 */
public interface CategoryCallback {
    void onCategoryItemClick(NewsItem item);

    void showItemMenu(NewsItem item);

    void loadMore();
}
