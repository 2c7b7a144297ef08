/*
 * Shows a ranking's detail screen: a toolbar with the rank title and a two-tab pager (songs, then
 * MVs), each tab a ChildRankFragment built from the RankModel read from the arguments under
 * "DATA". Once the activity exists it sets up the toolbar, then posts initContent 300 ms later on
 * the main looper; initContent builds the pager and selects the first tab. Child fragments call
 * back into updateTotalCount when their data changes, and page selection does too, so the count
 * label and filter row follow the tab in selectedPosition. onDetach undoes the dispatcher
 * registration, the pending post and the pager adapter.
 */
package com.jalrolix.mocha.module.keeng.detail2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.tabvideo.listener.TabVideoEventDispatcher;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.keeng.KeengRequestManager;
import com.jalrolix.mocha.module.keeng.adapter.ViewPagerDetailAdapter;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.model.RankModel;
import com.jalrolix.mocha.module.keeng.utils.KeengLogger;

public class RankDetailFragment extends BaseKeengFragment implements ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    private ViewPagerDetailAdapter pagerAdapter;
    private TextView titleView, totalView;
    private TabLayout tabLayout;
    private AppBarLayout appBar;
    private RankModel rankModel;
    private RelativeLayout filterLayout;
    /**
     * Stays -1 until initContent runs, so onResume does not try to select a tab before the pager
     * exists.
     */
    private int selectedPosition = -1;

    private TabVideoEventDispatcher eventBus;
    /**
     * Holds the delayed initContent post; onDetach clears it, so a detached fragment never builds
     * its pager.
     */
    private final Handler setupHandler = new Handler(Looper.getMainLooper());

    /**
     * The arguments start empty; the caller must add a RankModel under "DATA", or
     * onActivityCreated goes back at once.
     */
    public static RankDetailFragment newInstance() {
        Bundle args = new Bundle();
        RankDetailFragment fragment = new RankDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String createTag() {
        return RankDetailFragment.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rank_detail;
    }

    /**
     * Sets selectedPosition to 0 before the pager is built, so the first child callback counts the
     * songs tab.
     */
    private void initContent() {
        selectedPosition = 0;
        titleView.setText(rankModel.getTitle());
        titleView.setSelected(true);
        setupPager(viewPager);
    }

    private void setupToolbar() {
        toolbar.setNavigationIcon(activity.getResources().getDrawable(R.drawable.ic_v5_back));
        toolbar.setNavigationOnClickListener(view -> goBack());

        // findViewById returns null when the layout has no view with that id, hence the guard.
        if (appBar != null) {
            appBar.setExpanded(true);
        }
    }

    /**
     * Cập nhật tổng số phần tử hiển thị cho từng tab (bài hát / MV)
     * và ẩn filter nếu không có dữ liệu.
     */
    private void updateTotalCount() {
        try {
            // Index 0 is the songs tab and 1 the MV tab, matching the order in which setupPager
            // adds them.
            Fragment f = pagerAdapter.getItem(selectedPosition);
            if (f instanceof ChildRankFragment) {
                int size = ((ChildRankFragment) f).getItems().size();
                // An empty list hides the filter row; for example, 0 items gives GONE, and 12
                // items gives VISIBLE plus the plural songs text on tab 0.
                if (size > 0) {
                    filterLayout.setVisibility(View.VISIBLE);
                } else {
                    filterLayout.setVisibility(View.GONE);
                }

                switch (selectedPosition) {
                    case 0:
                        // The singular string is used only for exactly one item; 0 also takes the
                        // plural form.
                        if (size == 1) {
                            totalView.setText(getString(R.string.music_total_song, size));
                        } else {
                            totalView.setText(getString(R.string.music_total_songs, size));
                        }
                        break;
                    case 1:
                        if (size == 1) {
                            totalView.setText(getString(R.string.total_mv, size));
                        } else {
                            totalView.setText(getString(R.string.total_mvs, size));
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // A null pagerAdapter, before initContent or after onDetach, ends up here, so the
            // labels keep their old text.
            KeengLogger.error(TAG, e);
        }
    }

    /**
     * Moves the pager and also selects the matching TabLayout tab; an index with no tab still
     * moves the pager.
     */
    public void selectTab(int i) {
        try {
            viewPager.setCurrentItem(i);

            if (tabLayout == null)
                return;

            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt == null)
                return;

            tabAt.select();
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if (getArguments() != null) {
                // A wrong type throws inside the try, leaving rankModel null, which the check
                // below turns into goBack.
                rankModel = (RankModel) getArguments().getSerializable("DATA");
            }
        } catch (Exception e) {
            KeengLogger.error(TAG, e);
        }

        if (rankModel == null) {
            goBack();
            return;
        }

        setupToolbar();

        setupHandler.postDelayed(this::initContent, 300);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null)
            return null;

        toolbar = view.findViewById(R.id.main_toolbar);
        titleView = view.findViewById(R.id.tvTitleToolbar);
        totalView = view.findViewById(R.id.tvTotalSong);
        appBar = view.findViewById(R.id.main_appbar);
        tabLayout = view.findViewById(R.id.tabs);
        filterLayout = view.findViewById(R.id.rlFilter);
        viewPager = view.findViewById(R.id.view_pager);

        // Registered here, but removed in onDetach rather than in onDestroyView.
        eventBus = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (eventBus != null) {
            eventBus.addListener(this);
        }

        return view;
    }

    @Override
    public void onDetach() {
        setupHandler.removeCallbacksAndMessages(null);
        if (eventBus != null) {
            eventBus.removeListener(this);
        }

        // Dropping the adapter and then nulling pagerAdapter makes later child callbacks fail
        // inside updateTotalCount's catch.
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }

        pagerAdapter = null;

        // Cancels outstanding getRankInfo requests by their path.
        KeengRequestManager.getInstance().cancelPendingRequests("/KeengWSRestful/ws/common/getRankInfo");
        super.onDetach();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
        updateTotalCount();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the last tab on resume; selectedPosition is only set once the pager has been
        // built.
        if (selectedPosition >= 0)
            selectTab(selectedPosition);
    }

    private void setupPager(ViewPager vp){

        pagerAdapter = new ViewPagerDetailAdapter(getChildFragmentManager());

        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", rankModel);
        // Each tab gets its own Bundle: type 1 for songs and 3 for MVs, the same values
        // SingerFragment uses for those tabs.
        bundle.putInt("type", 1);
        pagerAdapter.addFragment(ChildRankFragment.newInstance(bundle, () -> updateTotalCount()), getString(R.string.song));


        bundle = new Bundle();
        bundle.putSerializable("DATA", rankModel);
        bundle.putInt("type", 3);
        pagerAdapter.addFragment(ChildRankFragment.newInstance(bundle, () -> updateTotalCount()), getString(R.string.video_mv));

        // With only two pages, a limit of 1 keeps both child fragments alive.
        vp.setOffscreenPageLimit(1);
        vp.setAdapter(pagerAdapter);

        vp.addOnPageChangeListener(this);
        // Called after setAdapter, so the tabs take their titles from the adapter.
        tabLayout.setupWithViewPager(vp);
        pagerAdapter.notifyDataSetChanged();

        // Selecting tab 0 moves both the pager and the tab strip to songs.
        selectTab(0);
    }
}
