/*
 * Extends SearchListener with callbacks for choosing a NewsItem thread or learning that no threads
 * were found.
 */
package com.jalrolix.mocha.module.search.listener;

import com.jalrolix.mocha.module.news.model.NewsItem;

public interface ThreadSearchListener extends SearchListener {
    void onThreadSelected(NewsItem thread);

    void onEmptyThreads();
}
