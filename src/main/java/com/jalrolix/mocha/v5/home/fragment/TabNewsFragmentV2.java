/*
 * News tab: initViews sets an empty NewsPagerAdapter on the pager, links the tab strip to it,
 * shows any cached category list at once and then asks NewsApi for a fresh one. A successful reply
 * is saved to AppPrefs and shown on the UI thread. showCategories runs the list through pagesOf,
 * which applies the favourites, then gives the adapter a new set of fragments. The adapter's ids
 * and positions follow fragment identity, so each rebuild replaces the old pages.
 */
package com.jalrolix.mocha.v5.home.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.jalrolix.mocha.module.netnews.ChildNews.fragment.ChildNewsFragment;
import com.jalrolix.mocha.module.netnews.HomeNews.fragment.HomeNewsFragment;
import com.jalrolix.mocha.module.response.ResponseWithList;
import com.jalrolix.mocha.module.shared.model.ContentItem;
import com.jalrolix.mocha.module.shared.model.FavouriteCategories;
import com.natcom.superapp.R;

import java.util.ArrayList;
import java.util.List;

import app.game.http.HttpCallback;
import app.news.NewsApi;
import app.tabvideo.bridge.AppPrefs;
import butterknife.BindView;

/**
 * The news tab: page 0 is the news home, then one page per news category (the favourite ones
 * chosen in the category editor, or all when none is chosen). The category list is cached under
 * "list_category_v5" and loaded again from the news server each time the tab is built.
 */
public class TabNewsFragmentV2 extends BaseHomeFragment {
    /**
     * Cache key for the last category reply from the server.
     */
    static final String KEY_CATEGORIES = "list_category_v5";
    /**
     * Favourite ids are read under this key but never written in this class.
     */
    static final String KEY_FAVOURITES = "FAVOURITE";

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    /**
     * Created in initViews; null before the view exists, which selectTab checks.
     */
    private NewsPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_news_v2;
    }

    @Override
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public int getTabColor() {
        return ContextCompat.getColor(activity, R.color.home_tab_news);
    }

    @Override
    public void initViews() {
        pagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The adapter is set first so the tabs come from its titles; later notifyDataSetChanged
        // calls refresh the tabs.
        tabLayout.setupWithViewPager(viewPager);
        // On a first run with no cache this is null, pagesOf gives an empty list, and only the
        // news home page shows.
        showCategories(AppPrefs.getInstance().get(KEY_CATEGORIES, ResponseWithList.class));
        new NewsApi(app).getCategory(new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                ResponseWithList response = new Gson().fromJson(data, ResponseWithList.class);
                // A null or empty reply keeps both the cache and the current pages.
                if (response == null || response.getItems().isEmpty()) return;
                // Saved before the UI check, so the cache is updated even if the screen is already
                // gone.
                AppPrefs.getInstance().put(KEY_CATEGORIES, response);
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> {
                        // viewPager is null after unbind, so a reply arriving after the view is
                        // destroyed changes nothing on screen.
                        if (viewPager != null) showCategories(response);
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the category pages; the news home page stays first.
     */
    void showCategories(ResponseWithList response) {
        // Favourites are read again on every rebuild, so a rebuild picks up a change to them.
        List<ContentItem> pages = pagesOf(response, AppPrefs.getInstance().get(KEY_FAVOURITES, FavouriteCategories.class));
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // The news home is always page 0; three categories give four pages.
        fragments.add(HomeNewsFragment.newInstance());
        titles.add(getString(R.string.tab_news_home));
        for (ContentItem category : pages) {
            Bundle args = new Bundle();
            // The id is passed as an int; pagesOf compares it as a string.
            args.putInt("CATEGORY_ID", category.getId());
            args.putString("CATEGORY_NAME", category.getName());
            fragments.add(ChildNewsFragment.newInstance(args));
            titles.add(category.getName());
        }
        // Every call makes new fragment instances, and the adapter drops the old ones.
        pagerAdapter.setPages(fragments, titles);
    }

    /**
     * The categories to show: the favourites in the server's order, or every category when there
     * are no favourites (or none of them is still offered).
     */
    static List<ContentItem> pagesOf(ResponseWithList response, FavouriteCategories favourites) {
        // A null response yields an empty list, so the result is never null.
        List<ContentItem> all = response != null ? response.getItems() : new ArrayList<>();
        if (favourites == null || favourites.getCategoryIds().isEmpty()) return all;
        List<ContentItem> chosen = new ArrayList<>();
        for (ContentItem category : all) {
            // Favourite ids are strings, so each category id is converted first; favourites
            // {"3","7"} against ids 1, 3 and 5 give only category 3, while {"9"} matches nothing
            // and falls back to all.
            if (favourites.getCategoryIds().contains(String.valueOf(category.getId()))) chosen.add(category);
        }
        return chosen.isEmpty() ? all : chosen;
    }

    public NewsPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Positions outside the current pages are ignored; 0 is the news home.
     */
    public void selectTab(int position) {
        if (viewPager != null && pagerAdapter != null && position >= 0 && position < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(position, true);
        }
    }

    /**
     * Keeps the page fragments it shows, so getItem hands back the live page.
     */
    public static class NewsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        NewsPagerAdapter(FragmentManager fm) {
            // With this behaviour the adapter calls setUserVisibleHint on pages as they become
            // current.
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        void setPages(List<Fragment> newFragments, List<String> newTitles) {
            // Copies into its own lists so later changes to the caller's lists do not affect the
            // adapter; fragments and titles must have equal length.
            fragments.clear();
            fragments.addAll(newFragments);
            titles.clear();
            titles.addAll(newTitles);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance; FragmentPagerAdapter only asks for it when no fragment
            // with this item's id is already attached.
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A rebuilt list gets new fragments, so the id follows the fragment, not the index.
            return System.identityHashCode(fragments.get(position));
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // A fragment left out of the new list gets POSITION_NONE and the pager removes it; one
            // still present reports its new index.
            int index = fragments.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are parallel to the fragments, so the index matches the page from getItem.
            return titles.get(position);
        }
    }
}
