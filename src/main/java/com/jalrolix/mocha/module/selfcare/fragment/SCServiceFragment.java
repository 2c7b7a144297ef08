/*
 * Shows a titled screen whose tabs and pages come from SCFragmentPagerAdapter, with a back arrow
 * that defers to the activity's back handling. initView binds the views, attaches the adapter to
 * the pager and lets the tab layout build its tabs from that pager.
 */
package com.jalrolix.mocha.module.selfcare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;

import java.util.Objects;

public class SCServiceFragment extends BaseKeengFragment{

    @BindView(R.id.btnBack)
    AppCompatImageView btnBack;
    @BindView(R.id.tvTitle)
    AppCompatTextView tvTitle;
    @BindView(R.id.layout_back)
    RelativeLayout layoutBack;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * The bundle passed here becomes the fragment's arguments.
     */
    public static SCServiceFragment newInstance(Bundle bundle) {
        SCServiceFragment fragment = new SCServiceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initView(rootView);
        return rootView;
    }

    private void initView(View v) {
        ButterKnife.bind(this, v);
        SCFragmentPagerAdapter adapter;

        // The child fragment manager makes the pages nested fragments of this one. requireNonNull
        // throws if the fragment has no context yet.
        adapter = new SCFragmentPagerAdapter(getChildFragmentManager(), Objects.requireNonNull(getContext()));

        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive, so moving between nearby tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        // Must follow setAdapter, since the tabs are built from the adapter already set on the
        // pager.
        tabLayout.setupWithViewPager(viewPager);

        btnBack.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });
    }

    @Override
    public String createTag() {
        return "SCServiceFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sc_service;
    }
}
