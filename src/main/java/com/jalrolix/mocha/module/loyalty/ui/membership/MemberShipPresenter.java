/*
 * Declares the three loads the membership screen requests; results return through MemberShipView.
 */
package com.jalrolix.mocha.module.loyalty.ui.membership;

import com.jalrolix.mocha.module.loyalty.base.BasePresenter2;

public interface MemberShipPresenter extends BasePresenter2<MemberShipView> {
    void loadHistory(int type, int top_row);
    void loadRankMember();
    void loadPersonalInformation();
}
