/*
 * Feeds a ViewPager with one view per guest book page. instantiateItem builds a new holder,
 * inflates its view into the container and binds the page. destroyItem removes that same view, so
 * the view itself is the key that isViewFromObject compares.
 */
package com.jalrolix.mocha.adapter.guestbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.jalrolix.mocha.database.model.guestbook.GuestBookPage;
import com.jalrolix.mocha.holder.guestbook.GuestBookPreviewHolder;

import java.util.ArrayList;

/**
 * The pages of a guest book for the preview pager, one GuestBookPreviewHolder view each.
 */
public class GuestBookPreviewAdapter extends PagerAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<GuestBookPage> pages;

    public GuestBookPreviewAdapter(Context context, ArrayList<GuestBookPage> pages) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is kept as given, not copied; a null list gives zero pages.
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Each time the pager asks, a new holder is made; createView gets null as the view to
        // reuse, so no page view is recycled.
        GuestBookPreviewHolder holder = new GuestBookPreviewHolder(context);
        holder.createView(container, null, position, inflater);
        holder.bind(pages.get(position));
        View view = holder.getConvertView();
        container.addView(view);
        // Returning the view makes it the page's key object, matched by identity in
        // isViewFromObject.
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
