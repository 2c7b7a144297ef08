package com.jalrolix.mocha.module.news.child.listener;

/**
 * Asked for the next page when a news list is scrolled to its end.
 */
public interface NewsLoadListener {
    void loadMore();
}
