/*
 * Hosts a two-page song screen: a title bar with a back button above a tab strip and a pager whose
 * pages are SongHotFragment instances created with "type" 0 and 1. onCreateView looks up the views
 * and onActivityCreated wires the back button. onActivityCreated also posts setupTabs to a
 * main-thread handler with a 300 ms delay, and onDestroyView clears that handler so a pending
 * setup cannot run against a torn-down view. While the view exists, the fragment is also
 * registered with the application's tab video dispatcher.
 */
package com.jalrolix.mocha.module.keeng.hot;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.listener.ThrottledClickListener;
import app.tabvideo.listener.TabVideoEventDispatcher;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.keeng.TabKeengActivity;
import com.jalrolix.mocha.module.keeng.adapter.ViewPagerDetailAdapter;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

public class ChildSongHotFragment extends BaseKeengFragment implements ViewPager.OnPageChangeListener {
    private ViewPagerDetailAdapter tabAdapter;
    private TabVideoEventDispatcher busListener;
    private final Handler setupHandler = new Handler(Looper.getMainLooper());
    TextView titleView;
    View backButton;
    TabLayout tabLayout;
    ViewPager viewPager;

    public static ChildSongHotFragment newInstance() {
        Bundle args = new Bundle();
        ChildSongHotFragment fragment = new ChildSongHotFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupTabs() {
        // Pages go through the child fragment manager, so their lifecycle follows this fragment
        // rather than the host activity.
        tabAdapter = new ViewPagerDetailAdapter(getChildFragmentManager());
        Bundle args1 = new Bundle();
        args1.putInt("type", 0);
        // The "type" value is the only thing that tells the two pages apart: 0 sits under the hot
        // title and 1 under the new title.
        tabAdapter.addFragment(SongHotFragment.newInstance(args1),
                getString(R.string.tab_hot));
        Bundle args2 = new Bundle();
        args2.putInt("type", 1);
        tabAdapter.addFragment(SongHotFragment.newInstance(args2), getString(R.string.tab_new));
        // There are only two pages and one neighbour is kept on each side, so both pages stay
        // created while the user swipes.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(this);
        // The adapter must already be on the pager, because the tab strip builds its tabs from the
        // adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        tabAdapter.notifyDataSetChanged();
        selectTab(0);
    }

    public void selectTab(int position) {
        // Any exception from the pager or the tab strip is caught and logged, so a call made
        // before the views are ready does not crash the screen.
        try {
            viewPager.setCurrentItem(position);
            if (tabLayout == null) return;
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab == null) return;
            tab.select();
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                goBack();
            }
        });
        setupHandler.postDelayed(this::setupTabs, 300);
        busListener = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (busListener != null)
            busListener.addListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a TabKeengActivity; any other activity makes this cast throw a
        // ClassCastException.
        this.activity = (TabKeengActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class inflates nothing, the null is returned as is and the view fields stay
        // null, so onActivityCreated would then fail on backButton.
        if (view == null) return null;
        titleView = view.findViewById(R.id.tv_title);
        backButton = view.findViewById(R.id.iv_back);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.view_pager);

        titleView.setText(getString(R.string.song));
        return view;
    }

    @Override
    public String createTag() {
        return "ChildSongHotFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_hot_container;
    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending post on this handler, including a setupTabs call that
        // has not run yet.
        setupHandler.removeCallbacksAndMessages(null);
        if (busListener != null)
            busListener.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (busListener != null)
            busListener.removeListener(this);
        // The pager gives up its reference to the page adapter before the field is cleared, so the
        // child pages are not kept alive through the pager.
        if (viewPager != null) viewPager.setAdapter(null);
        tabAdapter = null;
        super.onDetach();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // The pager calls this on every page change because setupTabs registers this fragment as
        // its listener.
        viewPager.setCurrentItem(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
