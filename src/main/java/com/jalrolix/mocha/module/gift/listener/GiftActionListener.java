/*
 * Receives gift taps and show-all taps from the home gift lists.
 */
package com.jalrolix.mocha.module.gift.listener;

import com.jalrolix.mocha.module.loyalty.models.HomeGift;

public interface GiftActionListener {
    void onShowAll(int position);

    void onGiftClick(HomeGift gift);
}
