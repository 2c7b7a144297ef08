/*
 * Holds the Tiin screen's pages as two parallel lists, fragments and titles, kept the same length
 * by adding and removing them together. Callers build the pages with addFragment and drop them
 * with removeFragment, then call notifyDataSetChanged so the pager re-reads getCount and
 * getItemPosition. Only the current page is resumed, per BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
 */
package com.jalrolix.mocha.module.tiincore.main.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the Tiin screen: the home and "new" pages, then one per picked category. Pages can
 * be removed when the picks change.
 */
public class TiinPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TiinPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void removeFragment(int position) {
        // An out-of-range position is ignored, so both lists stay unchanged and aligned.
        if (position < 0 || position >= fragments.size()) return;
        fragments.remove(position);
        titles.remove(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // A fragment no longer held answers POSITION_NONE, so the pager drops its page; kept pages
        // report their current index. For example, removing position 2 of 5 moves the fragment at
        // 3 to 2.
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
