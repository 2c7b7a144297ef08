package com.jalrolix.mocha.module.news.child.view;

import app.tabvideo.listener.TabVideoListener;

import com.jalrolix.mocha.module.newdetails.view.MvpView;
import com.jalrolix.mocha.module.newdetails.view.NewsDetailsCallback;
import com.jalrolix.mocha.module.news.model.NewsItem;

import java.util.List;

/**
 * A Tiin category page, as its presenter and its rows report to it.
 */
public interface ChildTiinView extends MvpView, TabVideoListener, NewsDetailsCallback.LoadMoreListener {
    /**
     * A page of articles; null when the request failed.
     */
    void onDataLoaded(List<NewsItem> items);

    /**
     * The request ended; hasData: without a failure to show.
     */
    void hideLoading(boolean hasData);

    /**
     * The option button of a row: the article's menu.
     */
    void onItemClick(NewsItem item);

    /**
     * A row was tapped: the article opens.
     */
    void onItemSelected(NewsItem item);

    void openTiinActivity(NewsItem item);
}
