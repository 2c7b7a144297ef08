package com.jalrolix.mocha.adapter.guestbook;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.guestbook.fragment.GuestBookVoteListFragment;

import java.util.ArrayList;

/**
 * The vote ranking tabs: one GuestBookVoteListFragment per title, created with the tab's index
 * as its type (0 the week, 1 the total ranking).
 */
public class VotePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> titles;

    public VotePagerAdapter(FragmentManager fragmentManager, Context context, ArrayList<String> titles) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return GuestBookVoteListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
