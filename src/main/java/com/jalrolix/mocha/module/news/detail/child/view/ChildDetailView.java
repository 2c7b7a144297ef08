package com.jalrolix.mocha.module.news.detail.child.view;

import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.module.newdetails.view.MvpView;
import com.jalrolix.mocha.module.news.model.NewsItem;

import java.util.List;

/**
 * A Tiin article page as its presenter reports to it.
 */
public interface ChildDetailView extends MvpView {
    void hideLoading();

    /**
     * The article with its body; null when it could not be had.
     */
    void onTiinItemLoaded(NewsItem item);

    /**
     * The related articles; null when the request failed.
     */
    void onItemsLoaded(List<NewsItem> relatedItems);

    /**
     * A further page of articles; null when the request failed.
     */
    void onMoreItemsLoaded(List<NewsItem> items);

    /**
     * false shows the retry view, true hides it.
     */
    void setRetryLayoutVisible(boolean isVisible);

    void setTagLoading(boolean tagLoading);

    /**
     * The social feed of the article's link (likes, comments).
     */
    void bindFeedContent(FeedModelOnMedia feed);
}
