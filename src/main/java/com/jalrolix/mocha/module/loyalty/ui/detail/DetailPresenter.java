/*
 * Presenter contract for a gift detail screen, offering a redeem request for one HomeGift.
 */
package com.jalrolix.mocha.module.loyalty.ui.detail;

import com.jalrolix.mocha.module.loyalty.base.BasePresenter2;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;

public interface DetailPresenter extends BasePresenter2<DetailView> {
  void redeem(HomeGift gift);
}
