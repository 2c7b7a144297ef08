/*
 * MVP view contract for a news list: the presenter hands it a loaded response, then reports
 * whether the load succeeded.
 */
package com.jalrolix.mocha.module.newslist.topnow.view;

import com.jalrolix.mocha.module.newdetails.view.MvpView;
import com.jalrolix.mocha.module.response.NewsListResponse;

public interface TopNowNewsListView extends MvpView {
    void onDataLoaded(NewsListResponse response);

    void onLoadFinished(boolean success);
}
