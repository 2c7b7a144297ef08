/*
 * Keeps a pool of native ads and shows a random one in a TemplateView. init builds an AdLoader
 * that asks for five ads per request. Each arriving ad joins the pool, and when the batch finishes
 * the load time is stamped and, unless something was already shown, a random ad is put on screen.
 * show uses the pool while it is fresh; otherwise it clears the shown flag and requests more, so
 * the next finished batch displays itself.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.vtm.adslib.template.TemplateView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NativeAdManager {
    private AdLoader adLoader;
    private TemplateView templateView;
    /**
     * Grows with every batch; only init and a load after expiry clear it.
     */
    private List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    /**
     * True once an ad has been put on screen; show sets it back to false when it has to wait for a
     * load, so the load listener does the display.
     */
    private boolean shown = false;
    private Handler handler = new Handler();
    private long loadStartTime = 0;
    /**
     * 0 means no load time yet, which isAdExpired treats as fresh.
     */
    private long lastLoadTime = 0;
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            loadAds();
            handler.removeCallbacks(retryRunnable);
        }
    };

    private NativeAdManager() {
    }

    private void showRandomAd() {
        if(templateView == null || nativeAds.size() == 0) {
            return;
        }
        shown = true;
        Random random = new Random();
        // nextInt(n) returns 0 to n-1, so with five ads the index is 0 to 4.
        int p = random.nextInt(nativeAds.size());
        if(p == nativeAds.size()) {
            p = nativeAds.size() - 1;
        }
        UnifiedNativeAd nativeAd = nativeAds.get(p);
        templateView.setNativeAd(nativeAd);
        templateView.setVisibility(View.VISIBLE);
    }

    // loaded ads are considered stale 45 minutes after the last load
    private boolean isAdExpired() {
        long current = System.currentTimeMillis();
        if(lastLoadTime > 0) {
            // 45 * 60 * 1000 is 2,700,000 ms; a pool stamped at T counts as expired from
            // T+2,700,001.
            if(current - lastLoadTime > 45 * 60 * 1000) {
                return true;
            }
        }
        return false;
    }

    public static NativeAdManager getInstance() {
        return InstanceHolder.instance;
    }

    public void loadAds() {
        if(adLoader != null && !adLoader.isLoading()) {
            if(isAdExpired()) {
                nativeAds.clear();
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("89CD56CB70F6AF33430B060D0F369074")
                    .addTestDevice("A9E4062CE5C36064AB38E4D47DAFC154")
                    .build();
            // The second argument asks for up to five ads in one request.
            adLoader.loadAds(adRequest, 5);
        }
    }

    public void init(Activity context, String adUnitId) {
        loadStartTime = System.currentTimeMillis();
        lastLoadTime = System.currentTimeMillis();
        // init clears the cache, and loadAds clears it once the cached ads have expired.
        nativeAds.clear();
        adLoader = new AdLoader.Builder(context, adUnitId).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                nativeAds.add(unifiedNativeAd);
                // Ads arrive one by one; isLoading turning false marks the last of the batch, so
                // timing and display run once per batch.
                if(!adLoader.isLoading()) {
                    lastLoadTime = System.currentTimeMillis();
                    // timing message is built but never used
                    String message = "Time start init ads native loaded: " + System.currentTimeMillis() + "|"
                            + (System.currentTimeMillis() - loadStartTime);
                    if(!shown) {
                        showRandomAd();
                    }
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                .setRequestMultipleImages(true).build()).build();
        loadAds();
    }

    public boolean isNativeReady() {
        return (adLoader != null && nativeAds.size() > 0 && !isAdExpired());
    }

    public void show(TemplateView templateView) {
        if (AdsConfig.isAdsEnabled()) {
            this.templateView = templateView;
            if (isNativeReady()) {
                showRandomAd();
            } else {
                shown = false;
                loadAds();
            }
        }
    }

    private static class InstanceHolder {
        private final static NativeAdManager instance = new NativeAdManager();
    }

}
