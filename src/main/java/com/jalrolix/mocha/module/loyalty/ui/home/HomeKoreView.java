/*
 * Screen contract for home: receives home data and shows a lucky code string.
 */
package com.jalrolix.mocha.module.loyalty.ui.home;

import com.jalrolix.mocha.module.loyalty.base.BaseView;
import com.jalrolix.mocha.module.loyalty.models.HomeData;

public interface HomeKoreView extends BaseView {
    void showHomeData(HomeData data);
    void showLuckyCode(String qrCode);
}
