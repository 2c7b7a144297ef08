/*
 * View callbacks the presenter uses to show the loaded gifts and a successful redeem.
 */
package com.jalrolix.mocha.module.loyalty.ui.listGifts;

import com.jalrolix.mocha.module.loyalty.base.BaseView;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;

import java.util.List;

public interface ListGiftView extends BaseView {
    void showCongratulation();

    void showGifts(List<HomeGift> gifts);
}
