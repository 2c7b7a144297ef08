/*
 * Builds one full-size ImageView per ImageProfile for a ViewPager, loaded with Glide from the
 * local file when that path names an existing file, otherwise from the image URL. Pages are
 * created and added to the container in instantiateItem and removed in destroyItem.
 * getItemPosition returns POSITION_NONE, so the pager rebuilds every page on notifyDataSetChanged.
 * A tap calls the page listener; a long press, only when showActions is set, opens a share chooser
 * with either the file as a content URI or the URL as text.
 */
package com.jalrolix.mocha.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.helper.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The pages of the profile pictures viewer, one picture each (its file on the device when there
 * is one, else its link). A tap tells the page listener; with actions on (the user's own
 * pictures), a long press shares the picture.
 */
public class ImagePagerAdapter extends PagerAdapter {
    public interface PagerPageListener {
        void onPageTapped();
    }

    private final ApplicationController app;
    /**
     * Never null; a null list becomes empty both in the constructor and in setImages.
     */
    private ArrayList<ImageProfile> images;
    private PagerPageListener pageListener;
    /**
     * Off by default, so a long press returns false and shares nothing until setShowActions(true).
     */
    private boolean showActions;

    public ImagePagerAdapter(ApplicationController app, ArrayList<ImageProfile> images) {
        this.app = app;
        this.images = images == null ? new ArrayList<>() : images;
    }

    public void setImages(ArrayList<ImageProfile> images) {
        this.images = images == null ? new ArrayList<>() : images;
    }

    public void setPageListener(PagerPageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object returned by instantiateItem is the page view itself, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as changed, so after setImages and notifyDataSetChanged the pager
        // drops and recreates all pages instead of keeping stale pictures.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final ImageProfile image = images.get(position);
        ImageView page = new ImageView(container.getContext());
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final String local = image.getImagePathLocal();
        // Checked once when the page is built. An empty path, or one that is not a regular file,
        // makes both loading and sharing use the URL.
        final boolean hasFile = !TextUtils.isEmpty(local) && new File(local).isFile();
        Glide.with(app).load(hasFile ? local : image.getImageUrl()).into(page);
        page.setOnClickListener(v -> {
            if (pageListener != null) pageListener.onPageTapped();
        });
        page.setOnLongClickListener(v -> {
            // Returning false leaves the long press unconsumed.
            if (!showActions) return false;
            Intent share = new Intent(Intent.ACTION_SEND);
            if (hasFile) {
                share.setType("image/*");
                // The file goes out as a URI from FileUtils.getUriForFile, and the flag below
                // grants the receiving app read access to it.
                Uri uri = FileUtils.getUriForFile(app, new File(local));
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, image.getImageUrl());
            }
            // A null title gives the chooser the system's default title.
            v.getContext().startActivity(Intent.createChooser(share, null));
            return true;
        });
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
