package com.jalrolix.mocha.ui.viewpagerindicator;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

/**
 * A scrollable strip of icon tabs under a ViewPager: one tab per page (icons from the pager's
 * IconPagerAdapter), the current page's tab shows its selected icon, a tap opens that page.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) return;
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = pager;
        if (pager != null) pager.addOnPageChangeListener(this);
        if (pager != null) selectedIndex = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (!(adapter instanceof IconPagerAdapter)) return;
        IconPagerAdapter icons = (IconPagerAdapter) adapter;
        int size = Math.round(44 * getResources().getDisplayMetrics().density);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < icons.getCount(); i++) {
            ImageView tab = new ImageView(getContext());
            tab.setPadding(padding, padding, padding, padding);
            final int index = i;
            tab.setOnClickListener(v -> setCurrentItem(index));
            tabLayout.addView(tab, new LinearLayout.LayoutParams(size, size));
        }
        if (selectedIndex >= icons.getCount()) selectedIndex = 0;
        updateIcons();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) return;
        selectedIndex = item;
        viewPager.setCurrentItem(item);
        updateIcons();
        View tab = tabLayout.getChildAt(item);
        if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
    }

    private void updateIcons() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (!(adapter instanceof IconPagerAdapter)) return;
        IconPagerAdapter icons = (IconPagerAdapter) adapter;
        for (int i = 0; i < tabLayout.getChildCount() && i < icons.getCount(); i++) {
            ImageView tab = (ImageView) tabLayout.getChildAt(i);
            EmoTabItem item = icons.getTabItem(i);
            if (item == null) continue;
            boolean selected = i == selectedIndex;
            tab.setSelected(selected);
            String url = selected ? item.getSelectedIconUrl() : item.getIconUrl();
            int res = selected ? item.getSelectedIconRes() : item.getIconRes();
            if (!TextUtils.isEmpty(url)) {
                Glide.with(tab).load(url).placeholder(res).into(tab);
            } else if (res != 0) {
                tab.setImageResource(res);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // the strip moves only when a page is selected
    }

    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        updateIcons();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // the strip moves only when a page is selected
    }
}
