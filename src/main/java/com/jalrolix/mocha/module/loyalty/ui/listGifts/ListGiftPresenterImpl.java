/*
 * Fetches gifts and redeems them through the API manager from BasePresenter, and reports each
 * result to ListGiftView.
 */
package com.jalrolix.mocha.module.loyalty.ui.listGifts;

import com.jalrolix.mocha.module.loyalty.base.BasePresenter;
import com.jalrolix.mocha.module.loyalty.callback.LoyaltyCallback;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;
import com.jalrolix.mocha.module.loyalty.models.Redeem;
import com.jalrolix.mocha.module.loyalty.response.LoyaltyResponse;

import java.util.List;

public class ListGiftPresenterImpl extends BasePresenter<ListGiftView> implements ListGiftPresenter {

    public ListGiftPresenterImpl(ListGiftView view) {
        super(view);
    }

    @Override
    public void loadGifts(Long categoryId) {
        execute(getApiManager().getHomeGifts(categoryId), new LoyaltyCallback<LoyaltyResponse<List<HomeGift>>>() {
            @Override
            public void onSuccess(LoyaltyResponse<List<HomeGift>> response) {
                // Only the response's data list goes to the view, which also takes its first gift
                // as the default redeem target.
                getView().showGifts(response.getData());
            }
            @Override
            public void onError(Throwable e) {

            }
        });
    }
    @Override
    public void redeemGift(HomeGift homeGift) {
        execute(getApiManager().redeemGift(homeGift), true, false, new LoyaltyCallback<Redeem>() {
            @Override
            public void onSuccess(Redeem redeem) {
                // A code of 200 shows the congratulation dialog; any other code shows the message
                // from the reply as an error.
                if(redeem.getCode() == 200)
                    getView().showCongratulation();
                else getView().showError(redeem.getMessage());

            }
            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
