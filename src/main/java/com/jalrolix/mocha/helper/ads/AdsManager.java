/*
 * Wraps the app.ads managers behind one singleton and gates every load call and most show calls on
 * AdsPolicy.areAdsEnabled. initialize stores the Activity that each later load call hands to the
 * underlying manager, so it must run before any load. The show methods that take an
 * InterstitialCallback call onAdClosed at once when ads are off, so callers waiting for the close
 * still go on. showHomeInterstitial instead uses its own remote config keys and shared preferences
 * to show the interstitial at random. Its chance is lower after the first ad of the day.
 */
package com.jalrolix.mocha.helper.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.ads.BannerAd;
import app.ads.BannerAdManager;
import app.ads.InterstitialAdManager;
import app.ads.InterstitialCallback;
import app.ads.NativeAdManager;
import app.ads.RewardedAdManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalrolix.mocha.app.ApplicationController;
import com.vtm.adslib.template.TemplateView;

import java.util.Random;

public class AdsManager {
    /**
     * Held by the singleton from initialize onward; until then it is null, and each load call
     * passes null to its manager.
     */
    private Activity activity;

    private AdsManager() {
        // private constructor to prevent instantiation
    }

    public static AdsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void initialize(Activity activity, String addId) {
        this.activity = activity;
        // An empty or null id skips the MobileAds call, but the Activity is still kept.
        if (!TextUtils.isEmpty(addId)) {
            MobileAds.initialize(activity, addId);
        }

    }


    public void loadInterstitialAd(String adId) {

        if (!AdsPolicy.areAdsEnabled()) {
            return;
        }
        InterstitialAdManager.getInstance().init(activity, adId);
    }

    public void loadInlineBanner(String adId, AdSize adSize) {

        if (!AdsPolicy.areAdsEnabled()) {
            return;
        }
        BannerAd.getInstance().init(activity, adId, adSize);
    }

    public void loadRewardedAd(String adId) {

        if (!AdsPolicy.areAdsEnabled()) {
            return;
        }
        RewardedAdManager.getInstance().init(activity, adId);
    }

    public void loadNativeAd(String adId) {

        if (!AdsPolicy.areAdsEnabled()) {
            return;
        }
        NativeAdManager.getInstance().init(activity, adId);
    }

    public void loadBanner(String adId, AdSize adSize) {

        if (!AdsPolicy.areAdsEnabled()) {
            return;
        }
        BannerAdManager.getInstance().init(activity, adId, adSize);
    }

    public void showBannerAd(ViewGroup container, InterstitialCallback callback) {
        // With ads off, the callback is closed at once so a caller that continues in onAdClosed is
        // not left waiting; a null callback is allowed.
        if (!AdsPolicy.areAdsEnabled()) {
            if (callback != null) {
                callback.onAdClosed();
            }
            return;
        }
        BannerAdManager.getInstance().show(container, callback);
    }

    public void showInlineAd(ViewGroup container, InterstitialCallback callback) {
        if (!AdsPolicy.areAdsEnabled()) {
            if (callback != null) {
                callback.onAdClosed();
            }
            return;
        }
        BannerAd.getInstance().show(container, callback);
    }

    public void showInterstitialAd(InterstitialCallback callback) {
        if (!AdsPolicy.areAdsEnabled()) {
            if (callback != null) {
                callback.onAdClosed();
            }
            return;
        }

        InterstitialAdManager.getInstance().show(callback);
    }


    public void showHomeInterstitial() {
        try {
            // Only a remote value of exactly 1 turns this path on; AdsPolicy is not consulted
            // here.
            boolean isDisplayAd = FirebaseRemoteConfig.getInstance().getLong("AD_FULL_SHOW_HOME") == 1;
            if (isDisplayAd) {
                long lastAdTimeMillis = ApplicationController.getInstance().getPref().getLong("AD_DISPLAY_TIME", 0);
                // When the last shown ad fell on another day, the first flag is cleared so the
                // first-of-day rate applies again.
                boolean sameDay = AdsPolicy.isSameDay(lastAdTimeMillis);
                if (!sameDay) {
                    ApplicationController.getInstance().getPref().edit().putBoolean("AD_DISPLAY_FIRST", false).apply();
                }
                boolean isDisplayFirst = ApplicationController.getInstance().getPref().getBoolean("AD_DISPLAY_FIRST", false);

                long adRateFirst = FirebaseRemoteConfig.getInstance().getLong("AD_FULL_RAN_FIRST");
                long adRateSecond = FirebaseRemoteConfig.getInstance().getLong("AD_FULL_RAN_SECOND");
                // A remote value of 0 (unset) falls back to 2 for the first ad of the day and 4
                // for later ones.
                if (adRateFirst == 0) adRateFirst = 2;
                if (adRateSecond == 0) adRateSecond = 4;


                // nextInt(n) yields 0 to n-1 and the ad shows only on 1, so the chance is 1 in n.
                // With the defaults that is 1 in 2 before today's first shown ad and 1 in 4 after
                // it. A rate of 1 never shows, and a negative rate makes nextInt throw, which the
                // outer catch swallows.
                int random = new Random().nextInt((int) adRateFirst);

                if (isDisplayFirst) {
                    random = new Random().nextInt((int) adRateSecond);
                }

                if (random == 1) {

                    InterstitialAdManager.getInstance().show(new InterstitialCallback() {

                        @Override
                        public void onAdShown() {
                            // Only an ad that is actually shown marks the day's first display and
                            // stamps the time; a skipped or failed show leaves both values as they
                            // were.
                            ApplicationController.getInstance().getPref().edit().putBoolean("AD_DISPLAY_FIRST", true).apply();
                            ApplicationController.getInstance().getPref().edit().putLong("AD_DISPLAY_TIME", System.currentTimeMillis()).apply();
                        }

                        @Override
                        public void onAdClosed() {

                        }
                    });
                }

            }
        } catch (Exception ignore) {

        }

    }


    /**
     * Returns false when ads are off, so the caller knows no reward flow started; true only means
     * the request was passed on.
     */
    public boolean showRewardedAd(RewardedAdManager.RewardListener rewardListener) {
        if (!AdsPolicy.areAdsEnabled()) {
            return false;
        }
        RewardedAdManager.getInstance().show(rewardListener);
        return true;
    }

    public void showNativeAd(TemplateView templateView) {
        if (!AdsPolicy.areAdsEnabled()) {
            return;
        }
        NativeAdManager.getInstance().show(templateView);
    }

    public void refreshNativeAds() {
        if (!AdsPolicy.areAdsEnabled()) {
            return;
        }
        NativeAdManager.getInstance().loadAds();
    }


    // The inner static helper class holds the actual singleton instance
    private static class SingletonHolder {
        /**
         * The holder class is initialized, and this instance built, on the first getInstance call;
         * JVM class initialization makes that creation happen once across threads.
         */
        private static final AdsManager INSTANCE = new AdsManager();
    }

}
