/*
 * Contract for loading one page of Tiin topics, num per page.
 */
package com.jalrolix.mocha.module.news.categorynow.presenter;

import com.jalrolix.mocha.module.news.contract.MvpPresenter;

public interface CategoryNowPresenter extends MvpPresenter {
    void loadData(int page, int num);
}
