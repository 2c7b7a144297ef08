package com.jalrolix.mocha.module.search.listener;

import com.jalrolix.mocha.module.news.model.NewsItem;

/**
 * Callbacks for choosing a NewsItem type or clearing the chosen one.
 */
public interface SearchTypeListener extends SearchListener {
    void onTypeSelected(NewsItem item);

    void onTypeCleared();
}
