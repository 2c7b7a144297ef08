/*
 * Movie tab: BaseHomeFragment inflates and binds the views, then calls initViews, which starts
 * loadCategories. MovieApi delivers the category list to a DataListener, and each result is moved
 * to the UI thread before views are touched. showCategories builds one pager page per category and
 * moves the loading view into its empty, error or success state. Tapping retry in the loading view
 * runs the same load again.
 */
package com.jalrolix.mocha.v5.home.fragment;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.module.movie.fragment.CategoryDetailFragment;
import com.jalrolix.mocha.v5.widget.LoadingViewV5;
import com.natcom.superapp.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;

import api.request.DataListener;
import app.listener.ThrottledClickListener;
import app.movie.api.MovieApi;
import app.movie.model.Category2;
import butterknife.BindView;

/**
 * The movie tab: one page per root movie category from the movie server, each a
 * CategoryDetailFragment given its position ("POSITION") and category ("DATA").
 */
public class TabMovieFragmentV2 extends BaseHomeFragment {

    /**
     * Package-visible so the generated binding can assign it.
     */
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.loading_view_tab)
    LoadingViewV5 loadingView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_movie_v2;
    }

    @Override
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Used by the base class to tint the indicator and the selected title of this tab strip.
     */
    @Override
    public int getTabColor() {
        return ContextCompat.getColor(activity, R.color.home_tab_movie);
    }

    @Override
    public void initViews() {
        // Retry taps load the list again from the start.
        loadingView.setOnClickRetryListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(android.view.View v) {
                loadCategories();
            }
        });
        loadCategories();
    }

    private void loadCategories() {
        loadingView.showLoading();
        // Shows the spinner first, so every attempt, including a retry, begins in the loading
        // state.
        new MovieApi().getCategories(null, new DataListener<ArrayList<Category2>>() {
            @Override
            public void onData(String tag, ArrayList<Category2> categories) {
                // Drops the result when there is no host activity or it is finishing.
                if (activity == null || activity.isFinishing()) return;
                activity.runOnUiThread(() -> showCategories(categories));
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(String message) {
                if (activity == null || activity.isFinishing()) return;
                activity.runOnUiThread(() -> {
                    // loadingView is null once the view is unbound, so a late error is dropped.
                    if (loadingView != null) loadingView.showLoadedError();
                });
            }
        });
    }

    private void showCategories(ArrayList<Category2> categories) {
        // viewPager is cleared by unbind in onDestroyView, so a result that arrives after the view
        // is gone is dropped.
        if (viewPager == null) return;
        // A null or empty list shows the empty state, leaves the pager untouched and keeps
        // isDataInitiated false.
        if (categories == null || categories.isEmpty()) {
            loadingView.showLoadedEmpty();
            return;
        }
        FragmentPagerItems.Creator pages = FragmentPagerItems.with(activity);
        // For three categories this adds pages 0, 1 and 2, each titled with its category name and
        // given its index and its category.
        for (int i = 0; i < categories.size(); i++) {
            Bundle args = new Bundle();
            args.putInt("POSITION", i);
            args.putSerializable("DATA", categories.get(i));
            pages.add(FragmentPagerItem.of(categories.get(i).getName(), CategoryDetailFragment.class, args));
        }
        // Uses the child fragment manager so the pages belong to this fragment, not the activity.
        viewPager.setAdapter(new FragmentPagerItemAdapter(getChildFragmentManager(), pages.create()));
        // Creates the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        // Marks the first data as loaded, which makes the base class's canLoadData false.
        isDataInitiated = true;
        loadingView.showLoadedSuccess();
    }
}
