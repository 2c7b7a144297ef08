/*
 * Pager adapter for two self-care tabs, recommended and registered services. Both fragments are
 * created once in the constructor, and getItem returns those same instances. Titles and fragments
 * share index order, so position 0 is recommendation and 1 is registered.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;

import java.util.ArrayList;
import java.util.List;

public class SCFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<BaseKeengFragment> fragments;
    private String[] titles;

    public SCFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.titles = new String[]{context.getString(R.string.sc_recommendation), context.getString(R.string.sc_registered)};
        fragments = new ArrayList<>();
        fragments.add(SCServiceRecommendationFragment.newInstance(null));
        fragments.add(SCServiceRegisteredFragment.newInstance(null));
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 and 1 throw ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
