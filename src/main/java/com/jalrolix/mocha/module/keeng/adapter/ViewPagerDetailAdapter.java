/*
 * Holds fragment pages and their tab titles in two parallel lists. Only addFragment and
 * removeFragment change these lists, and they change both together, so index i in one matches
 * index i in the other. Removing a page notifies the pager. Because getItemPosition reports every
 * page as gone, the pager then rebuilds its pages instead of reusing ones at shifted indices.
 */
package com.jalrolix.mocha.module.keeng.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerDetailAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ViewPagerDetailAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        // Unlike removeFragment, this does not call notifyDataSetChanged.
        fragments.add(fragment);
        titles.add(title);
    }

    public void removeFragment(int index) {
        // An index at or past the end is ignored without notifying.
        if (fragments.size() <= index) return;
        fragments.remove(index);
        titles.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // A failed lookup is logged and yields null.
            return fragments.get(position);
        } catch (Exception e) {
            KeengLogger.error("ViewPagerDetailAdapter", e);
        }
        return null;
    }

    @Override
    public String getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
