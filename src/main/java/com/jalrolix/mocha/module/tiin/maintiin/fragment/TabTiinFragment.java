/*
 * Hosts the Tiin news screen as a tabbed pager with two fixed tabs, a home feed and a newest list
 * built with category id 0, followed by one ChildTiinFragment tab per selected category. The tab
 * strip and pager sit in a ViewStub that is inflated lazily: at view creation when running inside
 * a ModuleActivity, or when the fragment becomes visible inside HomeActivity. After inflation,
 * setupTabs builds the TiinPagerAdapter once and asks the presenter to load categories. Selected
 * categories are kept as a comma-separated id string shared with the CategoryManager singleton and
 * the "idCategory" preference, and onResume rebuilds the category tabs when that string was
 * changed elsewhere. Tab reselection and refresh requests travel over EventBus, which is
 * registered between onStart and onStop.
 */
package com.jalrolix.mocha.module.tiin.maintiin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import c.g.b.menu.AppEventHelper;
import c.g.b.menu.Logger;
import c.g.b.menu.ListUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.natcom.superapp.R;
import com.jalrolix.mocha.activity.HomeActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.tiincore.CategoryLoader;
import com.jalrolix.mocha.module.tiincore.CategoryManager;
import com.jalrolix.mocha.module.tiincore.main.adapter.TiinPagerAdapter;
import com.jalrolix.mocha.module.tiincore.main.presenter.TiinPresenter;
import com.jalrolix.mocha.module.tiincore.main.presenter.TiinPresenterImpl;
import com.jalrolix.mocha.module.tiincore.main.view.TiinView;
import com.jalrolix.mocha.module.tiincore.data.model.TiinCategory;
import com.jalrolix.mocha.module.tiin.activitytiin.TiinActivity;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.tiin.base.event.TiinRefreshEvent;
import com.jalrolix.mocha.module.tiin.childtiin.fragment.ChildTiinFragment;
import com.jalrolix.mocha.module.tiin.hometiin.fragment.HomeTiinFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

public class TabTiinFragment extends BaseFragment implements TiinView {
    @BindView(R.id.headerController)
    RelativeLayout headerController;
    Unbinder unbinder;

    /**
     * Created once in setupTabs and kept when the view is recreated. Index 0 is the home tab,
     * index 1 the newest tab, and index 2 onward follow the selected categories in the order of
     * the id string.
     */
    private TiinPagerAdapter pagerAdapter;
    /**
     * Full category list, selected or not; findCategoryById and the analytics title lookup in
     * onPageSelected both read it.
     */
    private ArrayList<TiinCategory> categories;

    private TiinPresenter presenter;

    @BindView(R.id.ivBack)
    ImageView ivBack;

    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Selected ids as built in applyCategories, with a trailing comma (categories 3 and 7 give
     * "3,7,"). onResume compares it with CategoryManager to detect changes made elsewhere.
     */
    private String selectedCategoryIds = "";
    /**
     * Page last selected; selectTab uses it to ignore requests for the page already shown.
     */
    private int currentPosition = 0;
    /**
     * Previous page seen by onPageSelected. It starts at -1 so the first selection is always
     * logged, and selecting the same page again logs nothing.
     */
    private int lastPosition = -1;
    /**
     * Set when the tabs should be built as soon as the view exists: by onAttach inside a
     * ModuleActivity, or by setUserVisibleHint when visibility arrives before the view.
     */
    private boolean isInModule = false;

    @BindView(R.id.tv_tab_name)
    TextView tvTabName;

    public static TabTiinFragment newInstance() {
        return new TabTiinFragment();
    }

    @BindView(R.id.vStub)
    ViewStub vStub;
    /**
     * Guards initViewStub, because a ViewStub can be inflated only once. onDestroyView resets it,
     * as a new view brings a new stub.
     */
    boolean isViewStubInflated = false;

    /**
     * Inflates the stub, finds the app bar, tab strip and pager inside it, and then wires them in
     * setupTabs. Both onCreateView and setUserVisibleHint call this, and the flag makes any later
     * call for the same view a no-op.
     */
    private void initViewStub() {
        if (isViewStubInflated) return;
        Logger.debug(TAG, "initViewStub");
        isViewStubInflated = true;
        View vStubInflated = vStub.inflate();
        appBarLayout = vStubInflated.findViewById(R.id.id_appbar);
        tabLayout = vStubInflated.findViewById(R.id.tab_layout);
        viewPager = vStubInflated.findViewById(R.id.tab_view_pager);
        setupTabs();
    }

    /**
     * Rebuilds the category tabs from CategoryManager's current selection while keeping the two
     * fixed tabs. Tabs and pages are removed from the end down to index 2, so the lower indices
     * stay valid while removing. New tabs are then appended, one per id that matches a known
     * category, and the pager returns to the home tab. An exception is logged and leaves the tabs
     * as far as the method got.
     */
    private void reloadTabs() {
        try {
            this.categories = CategoryManager.getInstance().getCategories();
            selectedCategoryIds = CategoryManager.getInstance().getSelectedIds();
            // String.split drops trailing empty strings, so "3,7," yields the two ids "3" and "7".
            String ids[] = CategoryManager.getInstance().getSelectedIds().split(",");
            if (ids.length > 0) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                // the first two tabs (home and newest) are fixed and kept
                for (int i = tabLayout.getTabCount() - 1; i >= 2; i--) {
                    if (tabLayout.getChildCount() > 0) tabLayout.removeTabAt(i);
                }
                for (int i = pagerAdapter.getCount() - 1; i >= 2; i--) {
                    ft.remove(pagerAdapter.getItem(i));
                    pagerAdapter.removeFragment(i);
                }
                // commit only schedules the removal of the old child fragments; the fragment
                // manager runs it later on the main thread.
                ft.commit();

                for (String id : ids) {
                    TiinCategory category = findCategoryById(id);
                    if (category != null) {
                        pagerAdapter.addFragment(ChildTiinFragment.newInstance(category.getId()), category.getName());
                    }
                }
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Builds the adapter only on the first call for this fragment instance, so a recreated view
     * reuses it and only attaches it to the new pager and tab strip. If CategoryManager has no
     * categories, the CategoryLoader defaults are stored there and a load is still requested from
     * the presenter. Otherwise a load is requested while the adapter holds just the two fixed
     * tabs.
     */
    private void setupTabs() {
        if (pagerAdapter == null) {
            pagerAdapter = new TiinPagerAdapter(getChildFragmentManager());
            pagerAdapter.addFragment(HomeTiinFragment.newInstance(), getBaseActivity().getResources().getString(R.string.home_tiin));
            pagerAdapter.addFragment(ChildTiinFragment.newInstance(0), getBaseActivity().getResources().getString(R.string.new_tiin));

            categories = CategoryManager.getInstance().getCategories();
            if (categories == null || categories.size() == 0) {
                categories = CategoryLoader.getDefaultCategories(getBaseActivity());
                CategoryManager.getInstance().setCategories(categories);
                presenter.loadCategories(preferences);
            } else {
                if (pagerAdapter.getCount() <= 2) {
                    presenter.loadCategories(preferences);
                }

            }
        }

        viewPager.setAdapter(pagerAdapter);
        // Creates one tab per adapter page and keeps the selected tab and the pager page in step.
        tabLayout.setupWithViewPager(viewPager);

        pagerAdapter.notifyDataSetChanged();

        // Listeners are added on every call. initViewStub calls this only once per view.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page and re-expands the app bar so the tab strip is visible again on
                // every page change.
                currentPosition = position;
                if (appBarLayout != null) {
                    appBarLayout.setExpanded(true, true);
                }

                // The home feed is refreshed on every selection of page 0, even when that page was
                // already the last one selected.
                if (position == 0) {
                    if (getPagerAdapter() != null
                            && (getPagerAdapter().getItem(0) instanceof HomeTiinFragment)) {
                        HomeTiinFragment homeTiinFragment = (HomeTiinFragment) getPagerAdapter().getItem(0);
                        homeTiinFragment.onRefresh();
                    }
                }

                String tabTitle = "";
                if (lastPosition != position) {
                    if (position == 0) {
                        tabTitle = getString(R.string.home_tiin);
                    } else if (position == 1) {
                        tabTitle = getString(R.string.new_tiin);
                    } else {
                        // Category tabs start at page 2, so page 4 reads categories.get(2) for its
                        // title. An index outside the list leaves the title empty, and the event
                        // is still logged.
                        int categoryIndex = position - 2;
                        if (categories != null
                                && categories.size() > categoryIndex
                                && categoryIndex >= 0) {
                            TiinCategory category = categories.get(categoryIndex);
                            if (category != null)
                                tabTitle = category.getName();
                        }
                    }
                    Map<String, Object> trackParam = new HashMap<>();
                    trackParam.put("tiin_tab", tabTitle);
                    AppEventHelper.logEvent(ApplicationController.getInstance(), "tiin_screen_click", trackParam);
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab posts its position on the bus. Every
                // TiinRefreshEvent subscriber receives it, including onMessageEvent in this class.
                EventBus.getDefault().post(new TiinRefreshEvent(tab.getPosition()));
            }
        });
        CategoryManager.initState = 1;
    }

    /**
     * Scrolls the fragment shown in the pager back to its top, passing position on to the home or
     * category fragment, and re-expands the app bar. If the stub has not been inflated, the null
     * pager throws; the exception is logged and swallowed.
     */
    public void refreshCurrentTab(int position) {
        Logger.error("---Alex----", "TabTiinFragment");
        try {
            Fragment mFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (mFragment instanceof HomeTiinFragment) {
                ((HomeTiinFragment) mFragment).scrollToTop(position);
            } else if (mFragment instanceof ChildTiinFragment) {
                ((ChildTiinFragment) mFragment).scrollListToTop(position);
            }
            if (appBarLayout != null) {
                appBarLayout.setExpanded(true, true);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Moves both the tab strip and the pager to position unless it is already current. Without an
     * inflated pager only the refresh step runs, and currentPosition is updated anyway.
     */
    public void selectTab(int position) {
        if (position == currentPosition) return;
        if (viewPager != null) {
            tabLayout.setScrollPosition(position, 0, true);
            viewPager.setCurrentItem(position);
        }
        refreshCurrentTab(position);
        currentPosition = position;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A ModuleActivity host means onCreateView builds the tabs immediately rather than waiting
        // for a visibility hint.
        if (getActivity() instanceof ModuleActivity) {
            isInModule = true;
        }
    }

    @OnClick({R.id.iv_search})
    public void onClickSearch() {
        ListUtils.openSearch(getBaseActivity(), 268);
    }

    @OnClick(R.id.btnConfig)
    public void onClickConfig() {
        Intent intent = new Intent(getBaseActivity(), TiinActivity.class);
        intent.putExtra("key", 2);
        getBaseActivity().startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout;
        long l = System.currentTimeMillis();
        layout = inflater.inflate(R.layout.fragment_main_tiin, container, false);

        unbinder = ButterKnife.bind(this, layout);

        // The presenter outlives the view, but it is attached to the fragment again on every view
        // creation.
        if (presenter == null) {
            presenter = new TiinPresenterImpl();
        }
        presenter.onAttach(this);

        // Marks the fragment visible and inflates the stub now, so a module host does not depend
        // on a later setUserVisibleHint call.
        if (isInModule) {
            Logger.debug(TAG, "load on create");
            setUserVisibleHint(true);
            initViewStub();
        }
        // Inside HomeActivity the back button is hidden and the title gets a left margin of
        // v5_spacing_normal. Elsewhere the back button shows and the title's left margin is zero.
        // The header's top margin is zeroed in both cases.
        if (getBaseActivity() instanceof HomeActivity) {
            ivBack.setVisibility(View.GONE);
            ListUtils.setMargins(tvTabName, ListUtils.getDimensionPixelSize(R.dimen.v5_spacing_normal, getResources()), tvTabName.getTop(), tvTabName.getRight(), tvTabName.getBottom());
            ListUtils.setMargins(headerController, headerController.getLeft(), 0, headerController.getRight(), headerController.getBottom());
        } else {
            ivBack.setVisibility(View.VISIBLE);
            ListUtils.setMargins(tvTabName, 0, tvTabName.getTop(), tvTabName.getRight(), tvTabName.getBottom());
            ListUtils.setMargins(headerController, headerController.getLeft(), 0, headerController.getRight(), headerController.getBottom());
        }
        Logger.info(TAG, "[perform] onCreateView: " + (System.currentTimeMillis() - l));
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Reset before the old view goes away, so the stub of the next view is inflated again.
        isViewStubInflated = false;
        super.onDestroyView();
        // Clears the ButterKnife view fields and click listeners bound in onCreateView.
        unbinder.unbind();
    }

    /**
     * Delivered on the main thread because refreshCurrentTab touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TiinRefreshEvent event) {
        if (event.shouldRefresh()) {
            refreshCurrentTab(0);
        }
    }

    /**
     * Rebuilds the category tabs only when CategoryManager reports a change and its ids differ
     * from the ones this fragment holds. For example, a held "3,7," against the manager's "3,7,9,"
     * calls reloadTabs, which also takes the new string, and then the change flag is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Keeps equals below from failing on a null value stored through setSelectedCategoryIds.
        if (selectedCategoryIds == null) selectedCategoryIds = "";

        if (CategoryManager.getInstance().isCategoryChanged()
                && !selectedCategoryIds.equals(CategoryManager.getInstance().getSelectedIds())) {
            reloadTabs();
            CategoryManager.getInstance().setCategoryChanged(false);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already active.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.ivBack)
    public void onViewClicked() {
        getBaseActivity().onBackPressed();
    }

    /**
     * If visibility arrives before the fragment is attached, or inside HomeActivity before its
     * view exists, only isInModule is set, so onCreateView builds the tabs later. Inside
     * HomeActivity with a view present, the stub is inflated at once. onCreateView also calls this
     * with true in the module case.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() == null && getActivity() == null) {
            isInModule = true;
            return;
        }
        if (isVisibleToUser && (getActivity() instanceof HomeActivity)) {
            if (getView() == null) {
                isInModule = true;
            } else {
                initViewStub();
            }
        }
    }

    public TiinPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Stores the given id string in this fragment, CategoryManager and the idCategory preference,
     * and adds category tabs. An empty string is rebuilt from the categories flagged selected,
     * adding one tab each and building a list with a trailing comma. A non-empty string adds tabs
     * only while the adapter holds just the two fixed tabs, one per id that matches a known
     * category.
     */
    public void setSelectedCategoryIds(String selectedCategoryIds) {
        this.selectedCategoryIds = selectedCategoryIds;
        CategoryManager.getInstance().setSelectedIds(selectedCategoryIds);
        if (TextUtils.isEmpty(selectedCategoryIds)) {
            // Reassigns the parameter, not the field; the field takes the rebuilt string after the
            // loop.
            selectedCategoryIds = "";
            for (TiinCategory category : categories) {
                if (category.isSelected()) {
                    pagerAdapter.addFragment(ChildTiinFragment.newInstance(category.getId()), category.getName());
                    selectedCategoryIds += category.getId() + ",";
                }
            }
            this.selectedCategoryIds = selectedCategoryIds;
            CategoryManager.getInstance().setSelectedIds(this.selectedCategoryIds);
            pagerAdapter.notifyDataSetChanged();
        } else {
            if (pagerAdapter.getCount() == 2) {
                String ids[] = CategoryManager.getInstance().getSelectedIds().split(",");
                if (ids.length > 0) {
                    for (String id : ids) {
                        TiinCategory category = findCategoryById(id);
                        if (category != null) {
                            pagerAdapter.addFragment(ChildTiinFragment.newInstance(category.getId()), category.getName());
                        }
                    }
                }
                // Writes back the same string that was stored at the start of the method.
                CategoryManager.getInstance().setSelectedIds(this.selectedCategoryIds);
            }
            pagerAdapter.notifyDataSetChanged();
        }
        preferences.setString("idCategory", this.selectedCategoryIds);
    }

    /**
     * Linear search that compares the string form of each category id with id, so "7" matches a
     * category whose id is 7. Returns null when nothing matches, and id must not be null.
     */
    public TiinCategory findCategoryById(String id) {
        for (int i = 0; i < categories.size(); i++) {
            if (id.equals(categories.get(i).getId() + "")) {
                return categories.get(i);
            }
        }
        return null;
    }

    /**
     * Acts only when isReset is false: the categories are replaced by the CategoryLoader defaults,
     * which are then applied.
     */
    public void resetCategories(boolean isReset) {
        if (!isReset) {
            categories = CategoryLoader.getDefaultCategories(getBaseActivity());
            CategoryManager.getInstance().setCategories(categories);
            applyCategories(categories);
        }
    }

    /**
     * Makes the given list current and appends a tab for each category flagged selected. Tabs
     * already present are not removed first. The rebuilt id string, such as "3,7,", is stored in
     * this fragment, CategoryManager and the idCategory preference.
     */
    public void applyCategories(ArrayList<TiinCategory> tiinCategories) {
        this.categories = tiinCategories;
        selectedCategoryIds = "";
        for (TiinCategory category : this.categories) {
            if (category.isSelected()) {
                pagerAdapter.addFragment(ChildTiinFragment.newInstance(category.getId()), category.getName());
                selectedCategoryIds += category.getId() + ",";
            }
        }

        this.selectedCategoryIds = selectedCategoryIds;
        CategoryManager.getInstance().setSelectedIds(selectedCategoryIds);
        CategoryManager.getInstance().setCategories(this.categories);
        preferences.setString("idCategory", selectedCategoryIds);
        pagerAdapter.notifyDataSetChanged();
    }
}
