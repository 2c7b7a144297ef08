/*
 * Callback for package actions. It reports a chosen deeplink or a chosen package, or a package
 * together with the view that triggered the action.
 */
package com.jalrolix.mocha.module.selfcare.listener;

import android.view.View;

import com.jalrolix.mocha.module.selfcare.model.SCDeeplink;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;

public interface PackageActionListener {
    void onDeeplinkSelected(SCDeeplink scDeeplink);
    void onPackageSelected(SCPackage packageObject);
    void onPackageViewSelected(SCPackage packageObject,View btnCode);
}
