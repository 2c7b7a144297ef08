/*
 * Callbacks a presenter uses to report errors, loading state and expired tokens.
 */
package com.jalrolix.mocha.module.loyalty.base;

public interface BaseView {

  void showError(String s);

  void showLoading();

  void hideLoading();

  void showTokenExpired();

  void onError();
}
