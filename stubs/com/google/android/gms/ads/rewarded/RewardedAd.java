// Stand-in for Google Mobile Ads: a rewarded ad that never loads and so grants no reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NoFill;

/**
 * Unlike Google Mobile Ads, loading never succeeds, and the load callback gets a posted no-fill
 * failure.
 */
public class RewardedAd {
    public RewardedAd(Context context, String adUnitId) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        if (callback != null) {
            NoFill.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (callback != null) {
            callback.onRewardedAdFailedToShow(AdRequest.ERROR_CODE_NO_FILL);
        }
    }
}
