/*
 * Builds one pager page per image path: each page inflates item_slide_image, shows either a GIF
 * view or a TouchImageView depending on the path, and loads the image through ImageHelper. The
 * inflated root view is both added to the pager and returned as the page key, so isViewFromObject
 * and destroyItem cast that key back to RelativeLayout.
 */
package com.jalrolix.mocha.module.newdetails.SlideImage;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.natcom.superapp.R;
import com.jalrolix.mocha.ui.image.ImageHelper;

import java.util.List;

public class SlideImagePagerAdapter extends PagerAdapter {

    /**
     * Held by reference; getCount reads its size on each call, so it must not be null.
     */
    private List<String> imagePaths;
    private LayoutInflater inflater;
    private Activity activity;

    public SlideImagePagerAdapter(Activity activity, List<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated root itself, which must be a RelativeLayout for this cast
        // and the one in destroyItem.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imgDisplay, ivDisplayGif;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.item_slide_image, container,
                false);
        imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
        ivDisplayGif = (ImageView) viewLayout.findViewById(R.id.ivDisplayGif);
        // Any path containing ".gif" anywhere, not only as its suffix, goes to the GIF view; other
        // paths use the zoomable view, and only one of the two is visible per page.
        if (imagePaths.get(position).contains(".gif")) {
            imgDisplay.setVisibility(View.GONE);
            ivDisplayGif.setVisibility(View.VISIBLE);
            ImageHelper.loadGif(activity, imagePaths.get(position), ivDisplayGif);
        } else {
            imgDisplay.setVisibility(View.VISIBLE);
            ivDisplayGif.setVisibility(View.GONE);
            ImageHelper.loadImage(activity, imagePaths.get(position), imgDisplay);
        }
        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
