/*
 * Shows a three-tab about screen whose pages are web views. initViews wires the back button and
 * links the tab strip to the pager, then asks the presenter to load. The presenter later calls
 * showAbout, which builds one tab per link (about, ranking, policy) and installs the adapter.
 * Because setupWithViewPager follows later adapter changes, linking the tabs before the data
 * arrives still fills them.
 */
package com.jalrolix.mocha.module.loyalty.ui.about;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.gift.LoyaltyTabAdapter;
import com.jalrolix.mocha.module.loyalty.base.BaseFragment2;
import com.jalrolix.mocha.module.loyalty.base.BaseMvpFragment;
import com.jalrolix.mocha.module.loyalty.models.AboutResponse;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class AboutFragment extends BaseMvpFragment<AboutView, AboutPresenter> implements AboutView {

    @BindView(R.id.tab_about)
    TabLayout tabAbout;
    @BindView(R.id.vp_about)
    ViewPager vpAbout;
    @BindView(R.id.img_back_home)
    ImageView imgBackHome;

    protected BaseSlidingFragmentActivity activity;

    /**
     * List order is page order in the pager: about, ranking, then policy. A null link gives a tab
     * with no arguments that loads nothing.
     */
    private List<BaseFragment2> createTabs(AboutResponse aboutResponse) {
        List<BaseFragment2> tabs = new ArrayList<>();
        tabs.add(AboutTabFragment.newInstance(aboutResponse.getAbout()));
        tabs.add(AboutTabFragment.newInstance(aboutResponse.getRanking()));
        tabs.add(AboutTabFragment.newInstance(aboutResponse.getPolicy()));
        return tabs;
    }

    @Override
    public void showAbout(AboutResponse aboutResponse) {
        // A null payload leaves the pager without an adapter, so no tabs appear.
        if(aboutResponse != null) {
            LoyaltyTabAdapter adapter
                    = new LoyaltyTabAdapter(getChildFragmentManager(), createTabs(aboutResponse));
            // A limit of 3 keeps all three pages alive at once, so swiping between them does not
            // recreate their web views.
            vpAbout.setOffscreenPageLimit(3);
            vpAbout.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a BaseSlidingFragmentActivity. The
        // back button reads this field.
        activity = (BaseSlidingFragmentActivity) getActivity();
    }

    @Override
    public void initViews() {
        setupLoading(R.id.loadingFrame);
        imgBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The activity's back handling comes first, and goBack is the fallback when no
                // activity was captured.
                if (activity != null) {
                        activity.onBackPressed();
                    } else {
                        goBack();
                    }

            }
        });
        tabAbout.setupWithViewPager(vpAbout);
        tabAbout.setSelectedTabIndicatorColor(Color.parseColor("#f79329"));

        // The load starts last, after the views it will update are wired.
        presenter.loadAbout();
    }

    @Override
    public void initData() {

    }

    @Override
    public AboutPresenterImpl getPresenter() {
        return new AboutPresenterImpl(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about_kore_kliyan;
    }
}
