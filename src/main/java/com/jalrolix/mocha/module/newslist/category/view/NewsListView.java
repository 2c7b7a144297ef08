/*
 * Gets a parsed page, possibly null, then whether the request succeeded.
 */
package com.jalrolix.mocha.module.newslist.category.view;

import com.jalrolix.mocha.module.newdetails.view.MvpView;
import com.jalrolix.mocha.module.response.NewsListResponse;

public interface NewsListView extends MvpView {
    void onDataLoaded(NewsListResponse response);

    void onLoadFinished(boolean success);
}
