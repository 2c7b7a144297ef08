/*
 * Callback that reports a selected SCBanner, plus a separate refresh request.
 */
package com.jalrolix.mocha.module.selfcare.listener;

import com.jalrolix.mocha.module.selfcare.model.SCBanner;

public interface BannerListener {
    void onBannerSelected(SCBanner banner);

    void onBannerRefresh();
}
