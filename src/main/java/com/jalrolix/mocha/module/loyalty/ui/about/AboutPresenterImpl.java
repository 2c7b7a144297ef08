/*
 * Fetches the about data through the API manager and hands the payload to the view.
 */
package com.jalrolix.mocha.module.loyalty.ui.about;

import com.jalrolix.mocha.module.loyalty.callback.LoyaltyCallback;
import com.jalrolix.mocha.module.loyalty.response.LoyaltyResponse;
import com.jalrolix.mocha.module.loyalty.base.BasePresenter;
import com.jalrolix.mocha.module.loyalty.models.AboutResponse;

public class AboutPresenterImpl extends BasePresenter<AboutView> implements AboutPresenter {

  public AboutPresenterImpl(AboutView view) {
    super(view);
  }

  @Override
  public void loadAbout() {
    execute(getApiManager().getAbout(), new LoyaltyCallback<LoyaltyResponse<AboutResponse>>() {
      @Override
      public void onSuccess(LoyaltyResponse<AboutResponse> response) {
        // getData() may return null, and showAbout then skips building tabs.
        getView().showAbout(response.getData());
      }

      @Override
      public void onError(Throwable throwable) {

      }
    });
  }
}
