/*
 * Recycler holder that asks AdsManager to put a banner ad into its FrameLayout when bound.
 */
package com.jalrolix.mocha.helper.ads;

import android.view.View;
import android.widget.FrameLayout;

import app.ads.InterstitialCallback;

import com.natcom.superapp.R;
import com.jalrolix.mocha.holder.BaseHolder;

public class AdsViewHolder extends BaseHolder {
    private FrameLayout adLayout;

    public AdsViewHolder(View view) {
        super(view);
        adLayout = (FrameLayout) view.findViewById(R.id.layout_ads);
    }

    @Override
    public void bind(Object object) {
        // A banner is requested only while the container is GONE, so a visible container is not
        // asked again on rebind; the callback does nothing either way.
        if (adLayout != null && adLayout.getVisibility() == View.GONE) {
            AdsManager.getInstance().showBannerAd(adLayout, new InterstitialCallback() {
                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdClosed() {

                }
            });

        }


    }
}
