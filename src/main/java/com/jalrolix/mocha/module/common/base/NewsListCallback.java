package com.jalrolix.mocha.module.common.base;

import app.tabvideo.listener.TabVideoListener;

import com.jalrolix.mocha.module.news.child.listener.NewsLoadListener;
import com.jalrolix.mocha.module.newdetails.view.MvpView;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.response.NewsListResponse;

/**
 * A category page of the news tab, as its presenter and its rows report to it.
 */
public interface NewsListCallback extends MvpView, TabVideoListener, NewsLoadListener {
    void onNewsResponse(NewsListResponse response);

    /**
     * The request ended; pending: it was answered without a failure to show.
     */
    void onLoadComplete(boolean pending);

    void refreshIfConnected();

    void showItemOptions(NewsItem item);
}
