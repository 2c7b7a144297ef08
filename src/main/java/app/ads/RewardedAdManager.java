/*
 * Manages one shared rewarded ad. init stores the activity and unit id and starts a load; each
 * load builds a new RewardedAd, and a failed load is retried once until a later successful show
 * resets the flag. show plays the ad when it is loaded and the remote config switch AD_REWARD_SHOW
 * equals 1, forwarding open, close and reward events to the caller's RewardListener; otherwise it
 * reports onAdClosed at once. Closing an ad starts loading the next one.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RewardedAdManager {
    private RewardedAd rewardedAd;
    private RewardListener callback;
    private String adUnitId;
    private Activity activity;

    private boolean retried = false;

    private RewardedAdManager() {
    }

    public static RewardedAdManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private final static RewardedAdManager instance = new RewardedAdManager();
    }

    /**
     * Every call replaces rewardedAd with a fresh object, so an ad loaded earlier is no longer
     * referenced; nothing happens before init has stored both values.
     */
    private void loadAd() {
        if (activity != null && !TextUtils.isEmpty(adUnitId)) {
            rewardedAd = new RewardedAd(activity, adUnitId);
            if (rewardedAd != null && !rewardedAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("89CD56CB70F6AF33430B060D0F369074")
                        .addTestDevice("A9E4062CE5C36064AB38E4D47DAFC154")
                        .build();
                rewardedAd.loadAd(adRequest, loadCallback);
            }
        }
    }

    RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
        }

        @Override
        public void onRewardedAdFailedToLoad(int i) {
            if (!retried) {
                retried = true;
                loadAd();
            }
        }
    };

    /**
     * Forwards to whichever listener the last successful show stored.
     */
    RewardedAdCallback rewardCallback = new RewardedAdCallback() {

        @Override
        public void onRewardedAdOpened() {
            if (callback != null) {
                callback.onAdShown();
            }
        }

        @Override
        public void onRewardedAdClosed() {
            if (callback != null) {
                callback.onAdClosed();
            }
            loadAd();
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            if (callback != null) {
                callback.onUserEarnedReward(rewardItem);
            }
        }

        // A failed display is reported as a close so the caller can move on.
        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            if (callback != null) {
                callback.onAdClosed();
            }
        }
    };

    public void init(Activity activity, String adUnitId) {
        if (activity == null || TextUtils.isEmpty(adUnitId)) {
            return;
        }
        this.activity = activity;
        this.adUnitId = adUnitId;
        loadAd();
    }

    public boolean isAdReady() {
        // Any value other than 1, including 0, keeps the ad from showing even if it is loaded.
        boolean show = FirebaseRemoteConfig.getInstance().getLong("AD_REWARD_SHOW") == 1;
        return (activity != null && rewardedAd != null && rewardedAd.isLoaded() && show);
    }

    /**
     * callback is called directly on the early-return and not-ready paths, so it must not be null.
     */
    public void show(RewardListener callback) {
        if (activity == null || !AdsConfig.isAdsEnabled()) {
            callback.onAdClosed();
            return;
        }
        if (isAdReady()) {
            retried = false;
            this.callback = callback;
            rewardedAd.show(activity, rewardCallback);
        } else {
            loadAd();
            callback.onAdClosed();
        }
    }

    public interface RewardListener {
        void onAdShown();

        void onAdClosed();

        void onUserEarnedReward(@NonNull RewardItem rewardItem);
    }
}
