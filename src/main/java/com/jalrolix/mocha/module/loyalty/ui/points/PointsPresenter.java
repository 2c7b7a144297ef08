/*
 * Presenter contract for the points screen; loadPoints starts the fetch.
 */
package com.jalrolix.mocha.module.loyalty.ui.points;

import com.jalrolix.mocha.module.loyalty.base.BasePresenter2;

public interface PointsPresenter extends BasePresenter2<PointsView> {
    void loadPoints();
}
