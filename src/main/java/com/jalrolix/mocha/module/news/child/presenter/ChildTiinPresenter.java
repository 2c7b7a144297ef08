/*
 * Contract for loading one page of a Tiin category's articles.
 */
package com.jalrolix.mocha.module.news.child.presenter;

import com.jalrolix.mocha.module.news.contract.MvpPresenter;

public interface ChildTiinPresenter extends MvpPresenter {
    void loadData(int category, int page, int num, long lastItemTime);
}
