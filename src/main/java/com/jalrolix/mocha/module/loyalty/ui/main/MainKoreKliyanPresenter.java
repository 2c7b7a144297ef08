package com.jalrolix.mocha.module.loyalty.ui.main;

import com.jalrolix.mocha.module.loyalty.base.BasePresenter2;
import com.jalrolix.mocha.module.loyalty.base.BaseView;

/**
 * Declares no methods. Its view type is the plain BaseView.
 */
public interface MainKoreKliyanPresenter extends BasePresenter2<BaseView> {
}
