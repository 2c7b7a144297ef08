/*
 * Hosts two SocialFriendListFragment pages in a ViewPager, with tabs in a TabLayout. onAttach
 * caches the host ContactListActivity and its resources. onCreateView binds the views, builds the
 * pager, connects the tabs and hides the host toolbar, and the layout's own back icon calls
 * onBackPressed.
 */
package com.jalrolix.mocha.fragment.contact;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.jalrolix.mocha.activity.ContactListActivity;

/**
 * Must be hosted by a ContactListActivity; onAttach casts getActivity to that type.
 */
public class SocialFriendFragment extends Fragment {
    Unbinder unbinder;
    private ContactListActivity activity;
    private Resources resources;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivSearch)
    ImageView ivSearch;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    public SocialFriendFragment() {
        // Required empty public constructor
    }

    public static SocialFriendFragment newInstance() {
        SocialFriendFragment fragment = new SocialFriendFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds two pages of SocialFriendListFragment: the first uses createArguments(2) and the
     * social_tab_be_followed title, the second uses createArguments(3) and the
     * title_suggest_friend title. getChildFragmentManager ties the pages to this fragment rather
     * than to the activity.
     */
    private PagerAdapter createPagerAdapter() {
        FragmentPagerItems.Creator fragmentPagerItemsBuilder
                = new FragmentPagerItems.Creator(activity);

        Bundle bafFollow = SocialFriendListFragment.createArguments(2);
        fragmentPagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.social_tab_be_followed), SocialFriendListFragment.class, bafFollow));

        Bundle suggestions = SocialFriendListFragment.createArguments(3);
        fragmentPagerItemsBuilder.add(FragmentPagerItem.of(resources.getString(R.string.title_suggest_friend), SocialFriendListFragment.class, suggestions));

        return new FragmentPagerItemAdapter(getChildFragmentManager(), fragmentPagerItemsBuilder.create());
    }

    private void setupViewPager() {
        viewPager.setAdapter(createPagerAdapter());
        // With only two pages, a limit of 2 keeps both page fragments alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        // Called after setAdapter, so the tabs take their titles from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onAttach(Context context) {
        // Reads the host through getActivity instead of the context parameter. When there is none,
        // it returns before resources is set and before super.onAttach.
        activity = (ContactListActivity) getActivity();

        if (activity == null) return;
        resources = activity.getResources();

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social_friend, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        setupViewPager();

        // The host toolbar is hidden because this layout has its own back and search icons.
        activity.getToolbar().setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.ivBack, R.id.ivSearch})
    public void onViewClicked(View view) {
        // Only ivBack has an action; an ivSearch click matches no case.
        switch (view.getId()) {
            case R.id.ivBack:
                activity.onBackPressed();
                break;
        }
    }
}
