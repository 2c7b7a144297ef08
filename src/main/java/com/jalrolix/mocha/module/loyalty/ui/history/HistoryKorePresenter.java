/*
 * Presenter contract for the history screen: fetches one page of redeem history by size and
 * offset.
 */
package com.jalrolix.mocha.module.loyalty.ui.history;

import com.jalrolix.mocha.module.loyalty.base.BasePresenter2;

public interface HistoryKorePresenter extends BasePresenter2<HistoryKoreView> {
    void loadHistory(int pageSize, int offset);
}
