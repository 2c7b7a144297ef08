/*
 * Callback with a single method that reports a selected SCPackage.
 */
package com.jalrolix.mocha.module.selfcare.listener;

import com.jalrolix.mocha.module.selfcare.model.SCPackage;

public interface PackageListener {
    void onPackageSelected(SCPackage packageObject);
}
