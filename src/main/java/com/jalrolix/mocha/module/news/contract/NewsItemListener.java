package com.jalrolix.mocha.module.news.contract;

import com.jalrolix.mocha.module.content.model.ContentBlock;
import com.jalrolix.mocha.module.news.detail.child.adapter.NewsDetailAdapter.PendingVideo;
import com.jalrolix.mocha.module.news.model.NewsItem;

/**
 * What an article page tells the detail screen that holds it.
 */
public interface NewsItemListener {
    /**
     * The category of the article was tapped: its list opens.
     */
    void onCategoryClick(String categoryName, String categoryId);

    void onNewsSelected(int position, NewsItem newsItem);

    void onHeaderLoaded(ContentBlock contentBlock);

    void onItemLoaded(ContentBlock contentBlock, int position, PendingVideo slot);

    void onNewsClicked(NewsItem newsItem, int position);

    void onNewsChanged(NewsItem newsItem);

    void onDataRefresh();
}
