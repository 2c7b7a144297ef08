/*
 * View contract that receives the about payload once the presenter has loaded it.
 */
package com.jalrolix.mocha.module.loyalty.ui.about;

import com.jalrolix.mocha.module.loyalty.base.BaseView;
import com.jalrolix.mocha.module.loyalty.models.AboutResponse;

public interface AboutView extends BaseView {

  void showAbout(AboutResponse aboutResponse);
}
