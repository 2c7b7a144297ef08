/*
 * Fetches the point redeem data through the API manager and passes it to
 * PointsView.showPointRedeem.
 */
package com.jalrolix.mocha.module.loyalty.ui.points;

import com.jalrolix.mocha.module.loyalty.callback.LoyaltyCallback;
import com.jalrolix.mocha.module.loyalty.response.LoyaltyResponse;
import com.jalrolix.mocha.module.loyalty.base.BasePresenter;
import com.jalrolix.mocha.module.loyalty.models.PointRedeem;

public class PointsPresenterImpl extends BasePresenter<PointsView> implements PointsPresenter {

    public PointsPresenterImpl(PointsView view) {
        super(view);
    }

    @Override
    public void loadPoints() {
        execute(getApiManager().getPointRedeem(),
                new LoyaltyCallback<LoyaltyResponse<PointRedeem>>() {
                    @Override
                    public void onSuccess(LoyaltyResponse<PointRedeem> response) {
                        // Only a non-null data payload reaches the view. A null payload, or any
                        // error (onError is empty), leaves the screen as it was.
                        if (response.getData() != null) {
                            getView().showPointRedeem(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }
}
