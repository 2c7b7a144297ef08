/*
 * Callbacks the news home sections call on their screen, on top of the tab video listener.
 * NewsAdapter uses openHomeTab, openCategory, openCategoryDetail, onCategoryItemClick and
 * showOptionsMenu.
 */
package com.jalrolix.mocha.module.common.listener;

import app.tabvideo.listener.TabVideoListener;

import com.jalrolix.mocha.module.news.model.NewsItem;

/**
 * What the news home sections ask of their screen.
 */
public interface HomeTabCallback extends TabVideoListener {
    void refreshIfVisible();

    void openHomeTab();

    void openChildCategory(int tabHome, int position, String name);

    void openCategory(String title, String id);

    void openCategoryDetail(NewsItem item);

    void onCategoryItemClick(NewsItem item);

    void showOptionsMenu(NewsItem item);
}
