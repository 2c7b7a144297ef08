package com.jalrolix.mocha.module.loyalty.ui.main;

import com.jalrolix.mocha.module.loyalty.base.BasePresenter2;

/**
 * Declares no methods. Its view type is Object.
 */
public interface MainKoreKliyanPresenter extends BasePresenter2<Object> {
}
