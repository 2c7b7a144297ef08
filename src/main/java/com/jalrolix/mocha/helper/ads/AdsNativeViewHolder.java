/*
 * Recycler view holder that fills its TemplateView with a native ad through AdsManager on every
 * bind.
 */
package com.jalrolix.mocha.helper.ads;

import android.view.View;

import com.natcom.superapp.R;
import com.jalrolix.mocha.adapter.BaseRecyclerAdapter;
import com.vtm.adslib.template.TemplateView;

public class AdsNativeViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private TemplateView adContainer;

    public AdsNativeViewHolder(View view) {
        super(view);
        adContainer = (TemplateView) view.findViewById(R.id.adContainer);
    }

    @Override
    public void bindData(Object data, int position) {
        // data and position are ignored, and a layout without adContainer binds to nothing.
        if (adContainer != null) {
            AdsManager.getInstance().showNativeAd(adContainer);
        }
    }

}
