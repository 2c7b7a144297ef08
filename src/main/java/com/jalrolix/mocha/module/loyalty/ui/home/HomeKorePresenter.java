/*
 * Presenter contract for the home screen: loads home data and fetches a lucky code on demand.
 */
package com.jalrolix.mocha.module.loyalty.ui.home;

import com.jalrolix.mocha.module.loyalty.base.BasePresenter2;

public interface HomeKorePresenter extends BasePresenter2<HomeKoreView> {
    void loadHomeData();
    void loadLuckyCode();
}
