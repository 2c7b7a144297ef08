/*
 * Keeps one app-wide banner. init builds the AdView and starts a load, and show names the
 * container to display it in. Whichever of the two finishes second does the attaching: show
 * attaches a banner that is already loaded, and the load listener attaches to whatever container
 * show last stored. A failed load is retried once, and the retry flag is cleared only when show
 * finds a ready banner.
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

public class BannerAd {
    private ViewGroup container;
    private AdView adView;
    private boolean retried = false;
    private boolean bannerLoaded = false;

    private void loadAd() {
        // Skips the request while one is in flight, so repeated show calls before the first
        // response don't stack loads.
        if (adView != null && !adView.isLoading()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("89CD56CB70F6AF33430B060D0F369074")
                    .addTestDevice("A9E4062CE5C36064AB38E4D47DAFC154")
                    .build();
            adView.loadAd(adRequest);

        }
    }

    private BannerAd() {
    }

    public static BannerAd getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private final static BannerAd instance = new BannerAd();
    }

    private boolean isBannerReady() {
        return (adView != null && bannerLoaded);
    }

    /**
     * An empty unit id leaves adView null, which turns every later load and show into a no-op.
     */
    public void init(Context context, String adUnitId, AdSize adSize) {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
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
            }
        });
        loadAd();
    }

    /**
     * The callback hears onAdShown only when the banner is already loaded; if a load is still
     * needed, the later attach happens without any notice.
     */
    public void show(ViewGroup viewGroup,  InterstitialCallback callback) {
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
        if (container != null && adView != null) {
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            // A view may have only one parent, so the banner is detached from its previous
            // container before being added here.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
            container.setVisibility(View.VISIBLE);
        }
    }
}
