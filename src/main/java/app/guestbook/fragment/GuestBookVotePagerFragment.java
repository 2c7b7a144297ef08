/*
 * Hosts the week and total vote tabs in a ReengViewPager linked to a TabLayout. onCreateView sets
 * up the toolbar and finds the pager and tab strip. showVotePage then sets the activity banner
 * type and calls initAdapter. initAdapter creates a VotePagerAdapter with the two tab titles,
 * reattaches the existing adapter to a newly created pager, or refreshes the titles of a pager
 * that already has it. The adapter field outlives the view, which is why reattaching is a separate
 * case.
 */
package app.guestbook.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import c.g.b.menu.Logger;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.adapter.guestbook.VotePagerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.action.GuestBookManager;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ReengViewPager;

import java.util.ArrayList;

public class GuestBookVotePagerFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = GuestBookVotePagerFragment.class.getSimpleName();
    private GuestBookActivity activity;
    private ApplicationController app;
    private Resources resources;
    private EllipsisTextView titleView;
    private ReengViewPager viewPager;
    private TabLayout tabLayout;
    private VotePagerAdapter tabAdapter;
    /**
     * Index of the tab selected when the adapter is attached to a pager.
     */
    private int currentTab = 0;

    public static GuestBookVotePagerFragment newInstance() {
        GuestBookVotePagerFragment fragment = new GuestBookVotePagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void showVotePage() {
        activity.setBannerType(2);
        initAdapter();
    }

    private void initAdapter() {
        Logger.debug(TAG, "initAdapter");
        tabLayout.setVisibility(View.VISIBLE);
        ArrayList<String> items = new ArrayList<>();
        items.add(resources.getString(R.string.guest_book_vote_tab_week));
        items.add(resources.getString(R.string.guest_book_vote_tab_total));

        // There are three cases: no adapter yet; an adapter kept from an earlier view but a new
        // pager without one; or a live pager whose titles are only refreshed.
        if (tabAdapter == null) {
            Logger.debug(TAG, "initAdapter == null");
            // The child fragment manager makes the tab fragments belong to this fragment.
            tabAdapter = new VotePagerAdapter(getChildFragmentManager(), activity, items);
            viewPager.setAdapter(tabAdapter);
            // A limit of 1 keeps the neighbouring page alive, and with only two tabs both stay
            // loaded.
            viewPager.setOffscreenPageLimit(1);
            // For example, a currentTab of 2 with two titles resets to 0.
            if (currentTab >= items.size()) {
                currentTab = 0;
            }
            // Passing false switches to the tab without the page animation.
            viewPager.setCurrentItem(currentTab, false);
            // Linked after the adapter is set, because the strip takes its tabs from the pager's
            // adapter.
            tabLayout.setupWithViewPager(viewPager);
        } else if (viewPager.getAdapter() == null) {
            Logger.debug(TAG, "getAdapter() == null");
            viewPager.setAdapter(tabAdapter);
            viewPager.setOffscreenPageLimit(1);
            if (currentTab >= items.size()) {
                currentTab = 0;
            }
            viewPager.setCurrentItem(currentTab, false);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // The titles are replaced and notifyDataSetChanged redraws them.
            tabAdapter.setTitles(items);
            tabAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (GuestBookActivity) activity;
        app = (ApplicationController) activity.getApplicationContext();
        resources = this.activity.getResources();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ab_back_btn) {
            activity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_pager, container, false);
        // initToolbar and initViews must run before showVotePage, which uses resources, viewPager
        // and tabLayout.
        initData(savedInstanceState);
        initToolbar(inflater);
        initViews(rootView, container, inflater);
        showVotePage();
        initPager();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initData(Bundle savedInstanceState) {
        // The returned manager is not kept here.
        GuestBookManager.getInstance(app);
    }

    private void initToolbar(LayoutInflater inflater) {
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_detail_no_action, null));
        View abView = activity.getToolbar();
        titleView = abView.findViewById(R.id.ab_title);
        titleView.setText(resources.getString(R.string.guest_book_vote_title));
        ImageView backButton = abView.findViewById(R.id.ab_back_btn);
        backButton.setOnClickListener(this);
    }

    private void initViews(View rootView, ViewGroup container, LayoutInflater inflater) {
        viewPager = rootView.findViewById(R.id.fragment_pager);
        tabLayout = rootView.findViewById(R.id.tabs_strip);
    }

    private void initPager() {

    }
}
