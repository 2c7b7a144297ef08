package com.jalrolix.mocha.v5.home.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the v5 home tabs and their pages. It inflates getLayoutId, binds the ButterKnife fields,
 * then calls initViews; a tab with its own TabLayout gets the tab colour on it. isVisibleToUser
 * follows setUserVisibleHint, and isDataInitiated is set by the page once its first data has
 * arrived.
 */
public abstract class BaseHomeFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected BaseSlidingFragmentActivity activity;
    protected ApplicationController app;
    protected Resources resources;
    protected boolean isVisibleToUser;
    protected boolean isDataInitiated;
    private Unbinder unbinder;

    public abstract int getLayoutId();

    /**
     * The tab's own TabLayout, or null when it has none.
     */
    public abstract TabLayout getTabLayout();

    /**
     * The colour of the tab (its indicator and selected title); 0 keeps the layout's colours.
     */
    public int getTabColor() {
        return 0;
    }

    /**
     * Called once the view is inflated and bound.
     */
    public void initViews() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BaseSlidingFragmentActivity) {
            activity = (BaseSlidingFragmentActivity) context;
        }
        app = (ApplicationController) context.getApplicationContext();
        resources = context.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews();
        TabLayout tabLayout = getTabLayout();
        int color = getTabColor();
        if (tabLayout != null && color != 0) {
            tabLayout.setSelectedTabIndicatorColor(color);
            tabLayout.setTabTextColors(tabLayout.getTabTextColors() != null
                    ? tabLayout.getTabTextColors().getDefaultColor() : color, color);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    /**
     * True when the page is shown to the user, attached, and has not loaded its first data yet.
     */
    protected boolean canLoadData() {
        return isVisibleToUser && activity != null && !isDataInitiated;
    }
}
