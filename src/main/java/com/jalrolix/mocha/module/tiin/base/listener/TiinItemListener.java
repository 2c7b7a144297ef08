package com.jalrolix.mocha.module.tiin.base.listener;

import com.jalrolix.mocha.module.content.model.ContentBlock;
import com.jalrolix.mocha.module.news.detail.child.adapter.NewsDetailAdapter.PendingVideo;
import com.jalrolix.mocha.module.news.model.NewsItem;

/**
 * What the rows of an article page ask of their screen.
 */
public interface TiinItemListener {
    /**
     * An image of the body was tapped.
     */
    void onImageItemClick(ContentBlock imageItem);

    /**
     * A related article was long-pressed: its options.
     */
    void onItemLongClick(NewsItem item);

    /**
     * The play button of a video block was tapped; the video plays in the block's slot.
     */
    void onItemAction(ContentBlock item, int position, PendingVideo slot);

    /**
     * A related article was tapped.
     */
    void onItemSelected(NewsItem item);

    /**
     * A tag (or the category) of the article was tapped.
     */
    void onTagClick(String title, String url);
}
