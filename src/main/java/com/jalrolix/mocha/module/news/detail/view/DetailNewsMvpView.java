package com.jalrolix.mocha.module.news.detail.view;

import com.jalrolix.mocha.module.newdetails.view.MvpView;
import com.jalrolix.mocha.module.response.NewsListResponse;

/**
 * The article pager as its presenter reports to it.
 */
public interface DetailNewsMvpView extends MvpView {
    /**
     * A batch of further articles to page to.
     */
    void appendNews(NewsListResponse response);

    /**
     * A batch request ended; complete: there are no more articles.
     */
    void onNewsLoaded(boolean complete);

    void setCategoryName(String categoryName);
}
