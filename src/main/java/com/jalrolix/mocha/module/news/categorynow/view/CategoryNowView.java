package com.jalrolix.mocha.module.news.categorynow.view;

import com.jalrolix.mocha.module.newdetails.view.MvpView;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.news.model.entity.TiinCategoryItem;

import java.util.List;

/**
 * The Tiin topics list, as its presenter and its rows report to it.
 */
public interface CategoryNowView extends MvpView {
    /**
     * A page of topics; null when the request failed.
     */
    void onDataLoaded(List<TiinCategoryItem> items);

    void hideLoading(boolean hasData);

    /**
     * A topic's name was tapped: its articles open.
     */
    void openCategoryActivity(String hashtag, int categoryId);

    void openTiinActivity(NewsItem item);

    void onItemClick(NewsItem item);

    void onItemSelected(NewsItem item);
}
