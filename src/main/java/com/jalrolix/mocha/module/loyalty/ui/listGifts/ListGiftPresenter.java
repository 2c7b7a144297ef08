/*
 * Presenter contract for the gift list: fetching a category's gifts and redeeming one gift.
 */
package com.jalrolix.mocha.module.loyalty.ui.listGifts;

import com.jalrolix.mocha.module.loyalty.base.BasePresenter2;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;

public interface ListGiftPresenter extends BasePresenter2<ListGiftView> {
    void redeemGift(HomeGift homeGift);

    void loadGifts(Long categoryId);
}
