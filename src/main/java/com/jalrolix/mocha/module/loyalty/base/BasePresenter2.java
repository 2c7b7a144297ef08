/*
 * Presenter contract bound to a BaseView type, with one teardown hook.
 */
package com.jalrolix.mocha.module.loyalty.base;

public interface BasePresenter2<V extends BaseView> {

  void onDestroy();
}
