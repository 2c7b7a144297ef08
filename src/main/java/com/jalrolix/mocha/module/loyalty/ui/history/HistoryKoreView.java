/*
 * Screen contract for history: receives one page of redeem items, which may be null or empty.
 */
package com.jalrolix.mocha.module.loyalty.ui.history;

import com.jalrolix.mocha.module.loyalty.base.BaseView;
import com.jalrolix.mocha.module.loyalty.models.HistoryRedeem;

import java.util.List;

public interface HistoryKoreView extends BaseView {
    void showHistory(List<HistoryRedeem> history);
}
