/*
 * Loads one page of a category's articles, continuing after lastNewsTime.
 */
package com.jalrolix.mocha.module.newslist.category.presenter;

import com.jalrolix.mocha.module.news.contract.MvpPresenter;

public interface CategoryNewsPresenter extends MvpPresenter {
    void loadNews(int categoryId, int page, long lastNewsTime);
}
