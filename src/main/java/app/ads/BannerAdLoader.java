/*
 * Loads a banner for one caller-owned instance rather than a shared singleton, and hands the
 * AdView to a listener once it loads. load builds the view and requests an ad, retrying once on
 * failure. show attaches the loaded banner to a given container or, if none is ready yet, asks for
 * another load. destroy releases the AdView when the owner is done.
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

public class BannerAdLoader {
    private AdView adView;
    private boolean bannerLoaded = false;
    private boolean retried = false;
    private Context context;

    public interface BannerLoadListener {
        void onBannerLoaded(AdView adView);
    }

    public BannerAdLoader(Context context) {
        this.context = context;
    }

    private boolean isBannerReady() {
        return (adView != null && bannerLoaded);
    }

    private void attachToContainer(ViewGroup viewGroup) {
        if (viewGroup != null && adView != null) {
            if (viewGroup.getChildCount() > 0) {
                viewGroup.removeAllViews();
            }
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            viewGroup.addView(adView);
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds a fresh AdView that replaces the one held before; the listener fires on
     * every successful load, including the retry.
     */
    public void load(String unitId, AdSize adSize, final BannerLoadListener listener) {
        if (context == null || TextUtils.isEmpty(unitId)) {
            return;
        }
        adView = new AdView(context);
        adView.setAdUnitId(unitId);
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
                if (listener != null) {
                    listener.onBannerLoaded(adView);
                }
            }
        });
        loadAd();
    }

    /**
     * Public so the owner can trigger a reload; it does nothing before load has created a view or
     * while a request is pending.
     */
    public void loadAd() {
        if (adView != null && !adView.isLoading()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("89CD56CB70F6AF33430B060D0F369074")
                    .addTestDevice("A9E4062CE5C36064AB38E4D47DAFC154")
                    .build();
            adView.loadAd(adRequest);

        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Unlike load, this path never notifies the listener; the retry flag is reset only when a
     * ready banner is attached.
     */
    public void show(ViewGroup viewGroup) {
        if (AdsConfig.isAdsEnabled()) {
            if (isBannerReady()) {
                retried = false;
                attachToContainer(viewGroup);
            } else {
                loadAd();
            }
        }
    }

}
