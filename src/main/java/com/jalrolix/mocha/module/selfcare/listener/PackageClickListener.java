/*
 * Click callback for a package: one method also passes the clicked view, the other only the
 * package.
 */
package com.jalrolix.mocha.module.selfcare.listener;

import android.view.View;

import com.jalrolix.mocha.module.selfcare.model.SCPackage;

public interface PackageClickListener {
    void onPackageViewClick(SCPackage packageObject,View v);
    void onPackageClick(SCPackage packageObject);
}
