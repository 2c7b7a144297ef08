/*
 * Callback the points presenter uses to hand loaded point data to the screen.
 */
package com.jalrolix.mocha.module.loyalty.ui.points;

import com.jalrolix.mocha.module.loyalty.base.BaseView;
import com.jalrolix.mocha.module.loyalty.models.PointRedeem;

public interface PointsView extends BaseView {
    void showPointRedeem(PointRedeem dataResponse);
}
