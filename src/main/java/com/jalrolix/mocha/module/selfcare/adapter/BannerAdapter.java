/*
 * Shows promotional banners in a recycling pager. Each page inflates holder_sc_home_banner once,
 * keeps its image view in a BannerViewHolder tag, then loads the banner's image URL through
 * SelfCareImageUtils. A tap passes that page's SCBanner to the BannerListener. setBanners replaces
 * the list, and endless mode reports Integer.MAX_VALUE pages instead of the list size.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.RecyclingPagerAdapter;
import com.jalrolix.mocha.module.selfcare.listener.BannerListener;
import com.jalrolix.mocha.module.selfcare.model.SCBanner;
import com.jalrolix.mocha.module.selfcare.util.SelfCareImageUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclingPagerAdapter {

    private BannerListener listener;
    /**
     * Kept for inflating pages in getView.
     */
    private Context context;

    private List<SCBanner> banners = new ArrayList<>();

    private boolean endless;

    public BannerAdapter(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        endless = false;
        this.context = context;
    }

    @Override
    public int getCount() {
        return endless ? Integer.MAX_VALUE : banners.size();
    }

    /**
     * Out-of-range positions, which endless mode produces past the last banner, give null rather
     * than an exception.
     */
    public SCBanner getItem(int position) {
        try {
            return banners.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public void setBanners(List<SCBanner> items) {
        this.banners = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        BannerViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.holder_sc_home_banner, container, false);
            holder = new BannerViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imvImage);
            TextView imvName = (TextView) convertView.findViewById(R.id.tvName);
            ImageView icPlay = (ImageView) convertView.findViewById(R.id.icon_play);
            convertView.setTag(holder);
        } else {
            holder = (BannerViewHolder) convertView.getTag();
        }

        // With no banner at this position, no image is loaded and no click listener is set, so a
        // recycled page keeps its previous content.
        SCBanner banner = getItem(position);
        if (banner != null) {
            SelfCareImageUtils.loadImageOrPlaceholder(holder.image.getContext(), holder.image, banner.getImgUrl(), position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The banner captured at bind time is passed on; the listener itself is
                        // read at tap time.
                        listener.onBannerSelected(banner);
                    }
                }
            });
        }

        return convertView;
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * Only the image view is cached; getView reloads it on every call.
     */
    static class BannerViewHolder {
        public ImageView image;
    }
}
