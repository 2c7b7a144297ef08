// Stand-in for Google Mobile Ads: an interstitial that never loads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never loads: loadAd only posts a no-fill failure, and show does nothing.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        NoFill.post(adListener);
    }

    public void show() {
    }
}
