/*
 * Hosts one loyalty fragment in the mainKore container. The fragment object carried in the intent
 * only tells which screen to open. For the gift list or the gift detail, a fresh instance is built
 * from the other extras; any other fragment type is added as it came.
 */
package com.jalrolix.mocha.module.loyalty.ui.main;

import android.content.Intent;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.loyalty.base.BaseActivity;
import com.jalrolix.mocha.module.loyalty.base.BaseFragment2;
import com.jalrolix.mocha.module.loyalty.base.BaseView;
import com.jalrolix.mocha.module.loyalty.models.CategoryGift;
import com.jalrolix.mocha.module.loyalty.models.CustomerInfo;
import com.jalrolix.mocha.module.loyalty.models.HomeGift;
import com.jalrolix.mocha.module.loyalty.ui.detail.DetailItemFragment;
import com.jalrolix.mocha.module.loyalty.ui.listGifts.ListGiftFragment;

import java.util.ArrayList;
import java.util.List;

public class MainKoreKliyanActivity extends BaseActivity<BaseView, MainKoreKliyanPresenter> {
    @Override
    protected void initViews() {
        setupView(R.drawable.bg_about, R.id.mainKore);
        setStatusBarColor(0);
        Intent intent = getIntent();
        // The deserialized fragment serves only as a type marker for the branches below.
        fragment = (BaseFragment2) intent.getSerializableExtra("KEY_FRAGMENT");
        if (fragment instanceof ListGiftFragment) {
            categories = intent.getParcelableArrayListExtra("PARAM_LIST_CATEGORY_KEY");
            // Same keys as ListGiftFragment's arguments; the index defaults to -1 when the extra
            // is absent.
            categoryIndex = intent.getIntExtra("PARAM_CATEGORY_KEY", -1);
            customerInfo = (CustomerInfo) intent.getSerializableExtra("PARAM_CUSTOM");

            fragment = ListGiftFragment.newInstance((ArrayList<CategoryGift>) categories, categoryIndex, customerInfo);
        } else if (fragment instanceof DetailItemFragment) {
            homeGift = (HomeGift) intent.getSerializableExtra("PARAM_LIST");

            fragment = DetailItemFragment.newInstance(homeGift);
        }
        addFragment(fragment);
    }
    @Override
    public void addFragment(BaseFragment2 fragment) {
        // Every fragment of this activity goes into the mainKore container.
        addFragment(R.id.mainKore, fragment);
    }
    private int categoryIndex;
    protected BaseFragment2 fragment;
    private List<CategoryGift> categories;
    private CustomerInfo customerInfo;
    private HomeGift homeGift;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_kore_kliyan;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected MainKoreKliyanPresenter getPresenter() {
        return null;
    }
}
