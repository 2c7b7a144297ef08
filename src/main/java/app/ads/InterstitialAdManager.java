/*
 * Manages one shared full-screen ad. init creates the InterstitialAd and preloads it, and show
 * either displays it or at once reports onAdClosed so the caller can carry on. Display is
 * rate-limited by the remote config interval AD_FULL_INTERVAL, measured from the time of the last
 * show. The callback passed to the show that displays the ad is kept so the listener can forward
 * the close event, after which the next ad is preloaded.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class InterstitialAdManager {
    private InterstitialAd interstitialAd;
    /**
     * Set only when an ad is actually shown; the listener's onAdClosed forwards to it.
     */
    private InterstitialCallback callback;
    /**
     * Starts at 0, so the first ready ad passes the interval check for any interval smaller than
     * the current epoch millis.
     */
    private long lastShowTime;
    long loadStartTime;
    private boolean retried = false;

    private void loadAd() {
        // A load is requested only when no ad is pending or already waiting, so an unshown ad is
        // kept rather than replaced.
        if (interstitialAd != null &&
                !interstitialAd.isLoading() &&
                !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("89CD56CB70F6AF33430B060D0F369074")
                    .addTestDevice("A9E4062CE5C36064AB38E4D47DAFC154")
                    .build();
            interstitialAd.loadAd(adRequest);

        }
    }

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private final static InterstitialAdManager instance = new InterstitialAdManager();
    }

    private long getFullInterval() {
        return FirebaseRemoteConfig.getInstance().getLong("AD_FULL_INTERVAL");
    }

    public void init(Context context, String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        loadStartTime = System.currentTimeMillis();
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (callback != null) {
                    callback.onAdClosed();
                }
                loadAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (!retried) {
                    retried = true;
                    loadAd();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // timing message is built but never used
                String message = "Time start init ads full loaded: " + System.currentTimeMillis() + "|"
                        + (System.currentTimeMillis() - loadStartTime);
            }
        });
        loadAd();
    }

    private boolean isAdReady() {
        return (interstitialAd != null && interstitialAd.isLoaded());
    }

    public void show(InterstitialCallback callback) {
        if (AdsConfig.isAdsEnabled()) {
            if (isAdReady()) {
                long current = System.currentTimeMillis();
                // Example: interval 60000 and last show at T; a call at T+30000 gives 30000 >
                // 60000, which is false, so the ad stays loaded and the caller gets onAdClosed at
                // once.
                if (current - lastShowTime > getFullInterval()) {
                    lastShowTime = current;
                    retried = false;
                    this.callback = callback;
                    interstitialAd.show();
                    // onAdShown is reported right after show is requested, not from an open event.
                    if (callback != null) {
                        callback.onAdShown();
                    }
                } else {
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                }
            } else {
                loadAd();
                if (callback != null) {
                    callback.onAdClosed();
                }
            }
        } else {
            if (callback != null) {
                callback.onAdClosed();
            }
        }
    }
}
