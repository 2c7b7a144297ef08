/*
 * Pages a fixed set of three fragments, titled About, Ranking and Policy in that order, taking
 * each page's fragment from the list given at construction. Only the visible fragment is moved to
 * the resumed state.
 */
package com.jalrolix.mocha.module.gift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalrolix.mocha.module.loyalty.base.BaseFragment2;

import java.util.List;

public class LoyaltyTabAdapter extends FragmentPagerAdapter {
    private List<BaseFragment2> fragments;

    public LoyaltyTabAdapter(@NonNull FragmentManager fm, List<BaseFragment2> fragments) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Fixed at three whatever the list size, so the list must hold at least three fragments or
        // getItem throws IndexOutOfBoundsException.
        return 3;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0)
            return "About";
        if (position == 1)
            return "Ranking";
        if (position == 2)
            return "Policy";
        return null;
    }
}
