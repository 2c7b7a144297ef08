/*
 * Presenter contract for the news events list, which loads one page per call.
 */
package com.jalrolix.mocha.module.feature.event.presenter;

import com.jalrolix.mocha.module.news.contract.MvpPresenter;

public interface EventPresenter extends MvpPresenter {
    void loadData(int page);
}
