/*
 * Holds one shared banner with the same flow as the other singleton banner. init creates the
 * AdView and starts the first load, show records the target container, and whichever comes later
 * attaches the banner. Failed loads get one retry until a successful show resets the flag. It also
 * stamps the time init began so the load listener can measure how long the first banner took.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdManager {
    private AdView adView;
    private ViewGroup container;
    private boolean retried = false;
    private boolean bannerLoaded = false;
    /**
     * Wall-clock millis when init started; stays 0 if init returned early.
     */
    private long loadStartTime = 0;

    private BannerAdManager() {
    }

    public static BannerAdManager getInstance() {
        return InstanceHolder.instance;
    }

    private void loadAd() {
        if (adView != null && !adView.isLoading()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("89CD56CB70F6AF33430B060D0F369074")
                    .addTestDevice("A9E4062CE5C36064AB38E4D47DAFC154")
                    .build();
            adView.loadAd(adRequest);

        }
    }

    private boolean isBannerReady() {
        return (adView != null && bannerLoaded);
    }

    /**
     * Calling init again swaps in a new AdView, but the retry flag keeps its old value.
     */
    public void init(Context context, String adUnitId, AdSize adSize) {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        loadStartTime = System.currentTimeMillis();
        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                bannerLoaded = false;
                if (!retried) {
                    retried = true;
                    loadAd();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerLoaded = true;
                attachToContainer();
                // timing message is built but never used
                String message = "Time start init ads banner loaded: " + System.currentTimeMillis() + "|"
                        + (System.currentTimeMillis() - loadStartTime);
            }
        });
        loadAd();
    }

    /**
     * The callback is stored nowhere, so a banner that finishes loading after this call attaches
     * without ever reporting onAdShown.
     */
    public void show(ViewGroup viewGroup, InterstitialCallback callback) {
        if (AdsConfig.isAdsEnabled()) {
            this.container = viewGroup;
            if (isBannerReady()) {
                retried = false;
                attachToContainer();
                if (callback != null) {
                    callback.onAdShown();
                }
            } else {
                loadAd();
            }
        }
    }

    private void attachToContainer() {
        // Any existing children of the container are cleared first so the banner is the only view
        // shown there, and the banner is pulled from its old parent because a view can have just
        // one.
        if (container != null && adView != null) {
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
            container.setVisibility(View.VISIBLE);
        }
    }

    private static class InstanceHolder {
        private final static BannerAdManager instance = new BannerAdManager();
    }
}
