/*
 * Sends a redeem request for a gift and maps the reply's code to the view's success or error
 * display.
 */
package com.jalrolix.mocha.module.loyalty.ui.detail;

import com.jalrolix.mocha.module.loyalty.callback.LoyaltyCallback;
import com.jalrolix.mocha.module.loyalty.base.BasePresenter;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;
import com.jalrolix.mocha.module.loyalty.models.Redeem;

public class DetailPresenterImpl extends BasePresenter<DetailView> implements DetailPresenter {

  public DetailPresenterImpl(DetailView view) {
    super(view);
  }

  @Override
  public void redeem(HomeGift gift) {
    execute(getApiManager().redeemGift(gift), true, false, new LoyaltyCallback<Redeem>() {

      @Override
      public void onSuccess(Redeem response) {
        // Only code 200 counts as success. Any other code, for example 400, passes the reply's
        // message to showError.
        if(response.getCode() == 200) {
          getView().showCongratulation();
        } else {
          getView().showError(response.getMessage());
        }
      }

      @Override
      public void onError(Throwable e) {

      }
    });

  }
}
