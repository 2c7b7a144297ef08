/*
 * Builds a two-page tabbed album screen. onActivityCreated wires the back button, registers this
 * fragment with the dispatcher and posts setupTabs 300 ms later on the main looper. setupTabs
 * fills a ViewPagerDetailAdapter, binds it to the ViewPager and the TabLayout, and starts on page
 * 0. onPageSelected records each page change in selectedPage, which onResume reselects.
 * onDestroyView drops a setup that is still waiting, and onDetach also clears the pager's adapter.
 */
package com.jalrolix.mocha.module.keeng.hot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import app.tabvideo.listener.TabVideoEventDispatcher;
import app.listener.ThrottledClickListener;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.adapter.ViewPagerDetailAdapter;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

/**
 * Hosts two AlbumHotFragment pages, "type" 0 under tab_hot and 1 under tab_new. It stays
 * registered with the dispatcher from getTabVideoEventDispatcher while its view exists.
 */
public class AlbumHotContainerFragment extends BaseKeengFragment implements ViewPager.OnPageChangeListener {
    /**
     * Bound in onCreateView; setupTabs and selectTab need viewPager and tabLayout set before they
     * run.
     */
    ViewPager viewPager;
    TabLayout tabLayout;
    TextView tvTitle;
    View backButton;
    private ViewPagerDetailAdapter pagerAdapter;
    private TabVideoEventDispatcher keengListener;
    /**
     * Main-looper handler that owns only the delayed setupTabs post, so onDestroyView can remove
     * that pending callback.
     */
    private final Handler setupHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by onPageSelected and reset to 0 by setupTabs.
     */
    int selectedPage = 0;

    /**
     * Arguments are an empty Bundle; each page's "type" is fixed in setupTabs.
     */
    public static AlbumHotContainerFragment newInstance() {
        AlbumHotContainerFragment fragment = new AlbumHotContainerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupTabs() {
        selectedPage = 0;
        // The child fragment manager ties both pages to this fragment's lifecycle.
        pagerAdapter = new ViewPagerDetailAdapter(getChildFragmentManager());
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        pagerAdapter.addFragment(AlbumHotFragment.newInstance(bundle), getString(R.string.tab_hot));
        // A fresh Bundle per page is needed because AlbumHotFragment.newInstance hands the bundle
        // object to setArguments; reusing the first one would leave both pages reading type 1.
        bundle = new Bundle();
        bundle.putInt("type", 1);
        pagerAdapter.addFragment(AlbumHotFragment.newInstance(bundle), getString(R.string.tab_new));
        // A limit of 1 keeps the page next to the current one alive, so with two pages both stay
        // created while swiping.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // setupWithViewPager builds the tabs from the adapter's titles, so it must follow
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();
        selectTab(0);
    }

    /**
     * Moves the pager, then selects the matching tab; a null tabLayout or a position with no tab
     * just returns, and any exception is logged, not thrown.
     */
    public void selectTab(int tabPosition) {
        try {
            viewPager.setCurrentItem(tabPosition);
            if(tabLayout == null){
                return;
            }
            TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
            if (tab == null) {
                return;
            }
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
        // setupTabs runs 300 ms later; by then onCreateView has bound the pager and tabs.
        setupHandler.postDelayed(() -> setupTabs(), 300);
        keengListener = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if(keengListener != null){
            keengListener.addListener(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }
        tvTitle = view.findViewById(R.id.tv_title);
        backButton = view.findViewById(R.id.iv_back);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.view_pager);
        tvTitle.setText(getString(R.string.album_keeng));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops a setupTabs that has not run yet, so it never builds pages into a destroyed view.
        setupHandler.removeCallbacksAndMessages(null);
        if(keengListener != null){
            keengListener.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if(keengListener != null){
            keengListener.removeListener(this);
        }
        if(viewPager != null){
            // Detaching the adapter from the pager before pagerAdapter is cleared.
            viewPager.setAdapter(null);
        }
        pagerAdapter = null;
        super.onDetach();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_hot_container;
    }

    @Override
    public String createTag() {
        return "ChildAlbumHotFragment";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps selectedPage in step with swipes and tab taps.
        selectedPage = position;
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reselects the page last selected on every resume.
        if (selectedPage >= 0) {
            selectTab(selectedPage);
        }
    }
}
