/*
 * Fetches membership data through the base presenter's API manager and passes each result to the
 * view. Each load hands a request and a callback to execute. On success, code 200 forwards the
 * data, even if null, to the matching show method. Any other code shows the server message only
 * when it is non-empty. A null response or a thrown error makes no view call, so the screen keeps
 * what it already showed.
 */
package com.jalrolix.mocha.module.loyalty.ui.membership;

import com.jalrolix.mocha.module.loyalty.callback.LoyaltyCallback;
import com.jalrolix.mocha.module.loyalty.response.LoyaltyResponse;
import com.jalrolix.mocha.module.loyalty.base.BasePresenter;
import com.jalrolix.mocha.module.loyalty.models.HistoryRedeem;
import com.jalrolix.mocha.module.loyalty.models.PersonalInformation;
import com.jalrolix.mocha.module.loyalty.models.RankMember;

import java.util.List;

public class MemberShipPresenterImpl extends BasePresenter<MemberShipView> implements MemberShipPresenter {
    public MemberShipPresenterImpl(MemberShipView view) {
        super(view);
    }

    @Override
    public void loadHistory(int type, int top_row) {
        // type and top_row are passed straight to the API call without checks.
        execute(getApiManager().getHistoryRedeems(type, top_row), new LoyaltyCallback<LoyaltyResponse<List<HistoryRedeem>>>() {
            @Override
            public void onSuccess(LoyaltyResponse<List<HistoryRedeem>> result) {
                if (result != null) {
                    if (result.getCode() == 200) {
                        getView().showHistory(result.getData());
                    } else if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                        getView().showError(result.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public void loadRankMember() {
        // Same response handling as loadHistory, delivering a RankMember to showRankMember.
        execute(getApiManager().getRankMember(), new LoyaltyCallback<LoyaltyResponse<RankMember>>() {
            @Override
            public void onSuccess(LoyaltyResponse<RankMember> result) {
                if (result != null) {
                    if (result.getCode() == 200) {
                        getView().showRankMember(result.getData());
                    } else if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                        getView().showError(result.getMessage());
                    }

                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    @Override
    public void loadPersonalInformation() {
        // Same response handling again, delivering PersonalInformation to showPersonalInformation.
        execute(getApiManager().getPersonalInformation(), new LoyaltyCallback<LoyaltyResponse<PersonalInformation>>() {
            @Override
            public void onSuccess(LoyaltyResponse<PersonalInformation> result) {
                if (result != null) {
                    if (result.getCode() == 200) {
                        getView().showPersonalInformation(result.getData());
                    } else if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                        getView().showError(result.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
