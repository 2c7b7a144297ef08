/*
 * Presenter contract for the about screen, where loadAbout starts the fetch.
 */
package com.jalrolix.mocha.module.loyalty.ui.about;

import com.jalrolix.mocha.module.loyalty.base.BasePresenter2;

public interface AboutPresenter extends BasePresenter2<AboutView> {

  void loadAbout();
}
