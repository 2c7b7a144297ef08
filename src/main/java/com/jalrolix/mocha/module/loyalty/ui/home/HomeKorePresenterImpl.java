/*
 * Runs the home screen's two API calls and passes their replies to the view. Home data goes to
 * showHomeData. A lucky code goes to showLuckyCode, or to showError when the status code is not
 * 200.
 */
package com.jalrolix.mocha.module.loyalty.ui.home;

import com.jalrolix.mocha.module.loyalty.callback.LoyaltyCallback;
import com.jalrolix.mocha.module.loyalty.response.LoyaltyResponse;
import com.jalrolix.mocha.module.loyalty.base.BasePresenter;
import com.jalrolix.mocha.module.loyalty.models.HomeData;
import com.jalrolix.mocha.module.loyalty.models.LuckyCode;

public class HomeKorePresenterImpl extends BasePresenter<HomeKoreView> implements HomeKorePresenter {
    public HomeKorePresenterImpl(HomeKoreView view) {
        super(view);
    }

    @Override
    public void loadHomeData() {
        execute(getApiManager().getHomeData(), new LoyaltyCallback<LoyaltyResponse<HomeData>>() {
            @Override
            public void onSuccess(LoyaltyResponse<HomeData> response) {
                // A null response never reaches the view, while a null data payload is passed on
                // and showHomeData skips it.
                if (response != null) {
                    getView().showHomeData(response.getData());
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public void loadLuckyCode() {
        execute(getApiManager().getLuckyCode(),true, false,new LoyaltyCallback<LuckyCode>() {
            @Override
            public void onSuccess(LuckyCode response) {
                if (response != null) {
                    // Status 200 shows the lottery code; any other status shows the reply's
                    // message as an error.
                    if (response.getCode() == 200) getView().showLuckyCode(response.getLotteryCode());
                    else getView().showError(response.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
