/*
 * Callbacks the membership presenter uses to push loaded data to the screen; each receives the
 * response data as it is, possibly null, and MemberShipFragment ignores null.
 */
package com.jalrolix.mocha.module.loyalty.ui.membership;

import com.jalrolix.mocha.module.loyalty.base.BaseView;
import com.jalrolix.mocha.module.loyalty.models.HistoryRedeem;
import com.jalrolix.mocha.module.loyalty.models.PersonalInformation;
import com.jalrolix.mocha.module.loyalty.models.RankMember;

import java.util.List;

public interface MemberShipView extends BaseView {
    void showPersonalInformation(PersonalInformation personalInformation);
    void showRankMember(RankMember rankMember);
    void showHistory(List<HistoryRedeem> list);
}
