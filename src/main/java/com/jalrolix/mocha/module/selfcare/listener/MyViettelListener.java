package com.jalrolix.mocha.module.selfcare.listener;

import com.jalrolix.mocha.module.selfcare.model.PackageItem;

/**
 * What the rows of the My Viettel list ask of their screen.
 */
public interface MyViettelListener {
    void onChargingHistoryClick();

    void onTopUpClick();

    void onSwitchToViettelClick();

    void onViettelPlusClick();

    void onShopClick();

    void onItemSelected(PackageItem item);

    void onItemDetailClick(PackageItem item);

    void onPayClick(PackageItem item);

    void onCancelClick(PackageItem item);
}
