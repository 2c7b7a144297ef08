/*
 * Detail screen view that adds a success callback shown after a redemption.
 */
package com.jalrolix.mocha.module.loyalty.ui.detail;

import com.jalrolix.mocha.module.loyalty.base.BaseView;

public interface DetailView extends BaseView {
  void showCongratulation();
}
