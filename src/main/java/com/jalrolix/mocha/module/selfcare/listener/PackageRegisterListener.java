/*
 * Callback for registering a package and then reporting the result of that registration as a title
 * and a message.
 */
package com.jalrolix.mocha.module.selfcare.listener;

import com.jalrolix.mocha.module.selfcare.model.SCPackage;

public interface PackageRegisterListener {
    void onPackageRegister(SCPackage packageObject);

    void onPackageRegisterResult(String title, String message);
}
