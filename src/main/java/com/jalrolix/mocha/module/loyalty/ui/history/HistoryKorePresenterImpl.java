/*
 * Fetches one page of redeem history through the API manager and passes the reply's data to the
 * view.
 */
package com.jalrolix.mocha.module.loyalty.ui.history;

import com.jalrolix.mocha.module.loyalty.callback.LoyaltyCallback;
import com.jalrolix.mocha.module.loyalty.response.LoyaltyResponse;
import com.jalrolix.mocha.module.loyalty.base.BasePresenter;
import com.jalrolix.mocha.module.loyalty.models.HistoryRedeem;

import java.util.List;

public class HistoryKorePresenterImpl extends BasePresenter<HistoryKoreView> implements HistoryKorePresenter {

    public HistoryKorePresenterImpl(HistoryKoreView view) {
        super(view);
    }

    @Override
    public void loadHistory(int pageSize, int offset) {
        // The view is called only for a non-null response, though its data may be null, which
        // showHistory treats as the last page; a failed call reaches onError and leaves the view
        // unchanged.
        execute(getApiManager().getHistoryRedeems(pageSize, offset), new LoyaltyCallback<LoyaltyResponse<List<HistoryRedeem>>>() {
            @Override
            public void onSuccess(LoyaltyResponse<List<HistoryRedeem>> response) {
                if (response != null) {
                    getView().showHistory(response.getData());
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
