package com.jalrolix.mocha.module.news.event.view;

import com.jalrolix.mocha.module.newdetails.view.MvpView;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.response.NewsListResponse;

public interface EventDetailView extends MvpView {
    void onNewsLoaded(NewsListResponse response);

    void onLoadingFinished(boolean success);

    /**
     * The options of an article of the event.
     */
    void onNewsItemClick(NewsItem item);

    /**
     * An article of the event was tapped.
     */
    void onItemSelected(NewsItem item);
}
