/*
 * Shows the home news feed from a HomeNewsPresenter, with an optional medium-rectangle banner ad
 * and a sliding label that shows a stored news count. onCreateView attaches the presenter,
 * registers with the application's TabVideoEventDispatcher and runs initView. initView builds the
 * NewsAdapter over newsList and starts the first load; results return through onNewsLoaded and
 * onLoadFinished. onDestroyView undoes the registration and destroys the ad loader. The label's
 * show and hide animations share the newsCountAnimating guard, and the navigation methods either
 * swap a fragment inside NetNewsActivity or start that activity with a KEY_TAB extra.
 */
package com.jalrolix.mocha.module.netnews.HomeNews.fragment;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.ads.BannerAdLoader;
import app.listener.ObjectActionListener2;
import app.tabvideo.bridge.AppPrefs;
import app.tabvideo.listener.TabVideoEventDispatcher;
import c.g.b.menu.AppEventHelper;
import c.g.b.menu.Logger;
import c.g.b.menu.MoreOptionsDialogs;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.helper.ads.AdsPolicy;
import com.jalrolix.mocha.helper.NetworkUtils;
import com.jalrolix.mocha.module.feature.home.adapter.NewsAdapter;
import com.jalrolix.mocha.module.feature.home.presenter.HomeNewsPresenter;
import com.jalrolix.mocha.module.feature.home.presenter.HomeNewsPresenterImpl;
import com.jalrolix.mocha.module.feature.home.view.HomeNewsView;
import com.jalrolix.mocha.module.common.listener.HomeTabCallback;
import com.jalrolix.mocha.module.common.model.EventData;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.netnews.ChildNews.fragment.ChildNewsFragment;
import com.jalrolix.mocha.module.netnews.activity.NetNewsActivity;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.newdetails.utils.DetailsUtils;
import com.jalrolix.mocha.module.response.ResponseWithItems;
import com.jalrolix.mocha.v5.home.fragment.TabNewsFragmentV2;

import java.util.ArrayList;

public class HomeNewsFragment extends BaseFragment
        implements HomeNewsView, SwipeRefreshLayout.OnRefreshListener, HomeTabCallback {
    NewsAdapter adapter;
    LinearLayoutManager layoutManager;
    @BindView(R.id.loadingView)
    View loadingView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loadingFail)
    View loadingFail;
    @BindView(R.id.tvLoadFail)
    TextView tvLoadFail;
    @BindView(R.id.tvNewsCount)
    TextView tvNewsCount;
    HomeNewsPresenter presenter;
    /**
     * Handed to NewsAdapter in initView; setNews and prependNews change this same list in place
     * and then notify the adapter.
     */
    ArrayList<EventData> newsList = new ArrayList<>();

    /**
     * Registered in onCreateView and removed in onDestroyView; it stays null when the application
     * returns none.
     */
    private TabVideoEventDispatcher configManager;
    private BannerAdLoader adManager;
    /**
     * Set after the first successful load, after which refreshIfVisible does nothing; nothing in
     * this class sets it back to false.
     */
    private boolean pendingRefresh = false;

    public static HomeNewsFragment newInstance() {
        HomeNewsFragment fragment = new HomeNewsFragment();
        fragment.presenter = new HomeNewsPresenterImpl();
        return fragment;
    }

    /**
     * Slides the count label into view unless it is missing, already visible or mid-animation; the
     * count comes from DetailsUtils.
     */
    public void showNewsCount() {

        if(tvNewsCount == null)
        {
            return;
        }

        if(tvNewsCount.getVisibility() == View.VISIBLE)
        {
            return;
        }

        if(newsCountAnimating)
        {
            return;
        }

        newsCountAnimating = true;

        int newsCount = DetailsUtils.getInstance().getNewsCount();

        if(newsCount == 0)
        {
            return;
        }

        // Example: a stored count of 35 is capped to 20 and shown as "20+"; a count of 7 is shown
        // as "7".
        if(newsCount >= 20)
            newsCount = 20;

        String text = ""+newsCount;
        if(newsCount >= 20) text = "20+";
        tvNewsCount.setText(getResources().getString(R.string.count_news,text));
        // setY puts the label one label-height above the parent's top edge, and translationY(0)
        // then slides it back to its laid-out position over 500 ms.
        tvNewsCount.setY(-tvNewsCount.getHeight());
        tvNewsCount.setVisibility(View.VISIBLE);
        tvNewsCount.animate()
                .translationY(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The listener must be cleared because animate() returns the same animator
                        // each time, so a later animation would otherwise fire this end callback
                        // too.
                        if(tvNewsCount != null) tvNewsCount.animate().setListener(null);
                        newsCountAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .setDuration(500)
                .start();
    }

    /**
     * Any fling is stopped first so it does not carry on after the jump to row 0; nothing happens
     * before the views are set up.
     */
    public void scrollToTop(int source) {

        if(layoutManager == null)
            return;

        if(recyclerView == null)
            return;

        recyclerView.stopScroll();
        layoutManager.scrollToPosition(0);
    }

    /**
     * Guard shared by showNewsCount and hideNewsCount: each sets it before starting and its end
     * callback clears it, so a call made mid-animation is ignored.
     */
    private boolean newsCountAnimating = false;

    /**
     * Stores a positive count and clears the animation guard so showNewsCount can run at once; a
     * size of zero or less is ignored.
     */
    public void updateNewsCount(int size) {
         if(size > 0)
        {
            DetailsUtils.getInstance().setNewsCount(size);
            newsCountAnimating = false;
            showNewsCount();
        }
    }

    @Override
    public void refreshIfVisible() {
        // Reload only while connected and no load has succeeded yet
        if(!NetworkUtils.isConnected(getBaseActivity()))
        {
            return;
        }

        if(pendingRefresh)
        {
            return;
        }

        // Also returns before the views are bound or after they are released.
        if(recyclerView == null || presenter == null)
            return;

        onRefresh();
    }

    @Override
    public void openHomeTab() {
        if(getBaseActivity() == null)
            return;

        if(getBaseActivity() instanceof NetNewsActivity) {
            ((NetNewsActivity) getBaseActivity()).showFragment(9, null, true);
        } else {
            Intent intent = new Intent(getBaseActivity(), NetNewsActivity.class);
            intent.putExtra("KEY_TAB", 9);
            getBaseActivity().startActivity(intent);
        }
    }

    @Override
    public void openChildCategory(int tabHome, int position,String name) {

        if(tabHome == 9) {
            if(getBaseActivity() != null && getBaseActivity() instanceof NetNewsActivity)
            {
                Bundle args = new Bundle();
                args.putInt("CATEGORY_ID",position);
                args.putString("CATEGORY_NAME",name);
                int tabCare = 11;
                ((NetNewsActivity) getBaseActivity()).showFragment(tabCare,args, true);
            }
            else
            {
                if (getBaseActivity() != null) {
                    Intent intent = new Intent(getBaseActivity(), NetNewsActivity.class);
                    intent.putExtra("CATEGORY_ID", position);
                    intent.putExtra("CATEGORY_NAME",name);
                    intent.putExtra("KEY_TAB", 11);
                    getBaseActivity().startActivity(intent);
                }
            }
        }
    }

    protected void initView(View view) {
        layout_refresh.setOnRefreshListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(getBaseActivity());
        // The prefetch count and the view cache are both sized to 11 rows.
        layoutManager.setInitialPrefetchItemCount(11);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(11);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsAdapter(getBaseActivity(), newsList,this);
        recyclerView.setAdapter(adapter);

        adManager = new BannerAdLoader(getBaseActivity());

        // The ad unit id comes from Firebase Remote Config. When the banner arrives, the whole
        // list is rebound so the adapter can place it. Without ads, the adapter never receives the
        // loader.
        if (AdsPolicy.areAdsEnabled()) {
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            String adUnitId =config.getString("AD_PLAYER_MUSIC");
            adManager.load(adUnitId, AdSize.MEDIUM_RECTANGLE, new BannerAdLoader.BannerLoadListener() {
                @Override
                public void onBannerLoaded(AdView ad) {
                    adapter.notifyDataSetChanged();
                }
            });
            adapter.setAdManager(adManager);
        }

        setScrollListener();

        // The first load runs only when the list is empty, so a view recreated over a kept
        // fragment reuses its rows; the failure view stays hidden while loading.
        if (newsList == null || newsList.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            loadingFail.setVisibility(View.GONE);
            if(presenter != null)
            {
                presenter.loadNews(null);
                presenter.setLoading(false);
            }
        }

        // Tapping the label switches the parent TabNewsFragmentV2 to tab 1, hides the label and
        // resets the stored count to 0. When that tab is a ChildNewsFragment, it is asked for
        // newer news. Any exception is logged instead of raised.
        tvNewsCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getParentFragment() != null && getParentFragment() instanceof TabNewsFragmentV2)
                {
                    try {
                        TabNewsFragmentV2 tabNewsFragmentV2 = (TabNewsFragmentV2)getParentFragment();
                        tabNewsFragmentV2.selectTab(1);
                        hideNewsCount();
                        DetailsUtils.getInstance().setNewsCount(0);

                        if(tabNewsFragmentV2.getPagerAdapter() != null
                                && tabNewsFragmentV2.getPagerAdapter().getItem(1) instanceof ChildNewsFragment)
                        {
                            ((ChildNewsFragment) tabNewsFragmentV2.getPagerAdapter().getItem(1)).loadNewerNews();

                            newsCountAnimating = false;
                        }

                    }
                    catch (Exception ex)
                    {
                        Logger.logError(TAG,"Exception",ex);
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                try {
                    // Scrolling up, or a zero dy, shows the label; scrolling down hides it.
                    if (dy <= 0)
                        showNewsCount();
                    else
                        hideNewsCount();
                }
                catch (Exception ex)
                {
                    Logger.logError(TAG,"Exception",ex);
                }
            }
        });
    }

    /**
     * Replaces the contents rather than the list object, then scrolls to the top if any rows
     * remain. force, which onNewsLoaded fills from its loadMore argument, also clears the
     * presenter's cache.
     */
    public void setNews(ArrayList<EventData> newsDataList, boolean force) {
        newsList.clear();
        newsList.addAll(newsDataList);
        adapter.notifyDataSetChanged();
        if(presenter != null && force) {
            presenter.clearCache();
        }

        if(newsList.size() > 0){
            if(layoutManager != null) layoutManager.scrollToPosition(0);
        }
    }

    /**
     * Both parts of the failure view retry through onRefresh.
     */
    @OnClick(R.id.loadFail)
    public void loadFailClick() {
        onRefresh();
    }

    @OnClick(R.id.ivLoadFail)
    public void loadFailIconClick() {
        onRefresh();
    }


    @Override
    public void openCategory(String title, String id) {
        if (getBaseActivity() != null && getBaseActivity() instanceof NetNewsActivity) {

            Bundle args = new Bundle();
            // Integer.parseInt throws NumberFormatException for an id that is not a base-10
            // integer, in either branch.
            args.putInt("CATEGORY_ID", Integer.parseInt(id));
            args.putString("CATEGORY_NAME", title);
            int tabCare = 5;
            ((NetNewsActivity) getBaseActivity()).showFragment(tabCare, args, true);
        } else {
            if (getBaseActivity() != null) {
                Intent intent = new Intent(getBaseActivity(), NetNewsActivity.class);
                intent.putExtra("CATEGORY_ID", Integer.parseInt(id));
                intent.putExtra("CATEGORY_NAME", title);
                intent.putExtra("KEY_TAB", 5);
                getBaseActivity().startActivity(intent);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_news, container, false);
        Unbinder unbinder = ButterKnife.bind(this, rootView);
        setUnbinder(unbinder);
        // presenter is null when the system rebuilt the fragment without going through
        // newInstance.
        if (presenter == null) presenter = new HomeNewsPresenterImpl();
        presenter.onAttach(this);

        configManager = ApplicationController.getInstance().getTabVideoEventDispatcher();
        if (configManager != null) {
            configManager.addListener(this);
        }


        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Undoes the presenter attach, the dispatcher registration and the ad loading from
        // onCreateView and initView before the base teardown runs.
        presenter.detachView();

        if (configManager != null) {
            configManager.removeListener(this);
        }

        if (adManager != null) {
            adManager.destroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Hides the failure view, reloads from the start and, when ads are enabled, requests a
        // fresh banner; the loading view is not shown again.
        if (loadingFail != null) loadingFail.setVisibility(View.GONE);
        if (presenter != null) {
            presenter.loadNews(null);
            presenter.setLoading(false);

            if (adManager != null && AdsPolicy.areAdsEnabled()) {
                adManager.loadAd();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A refresh requested through DetailsUtils is passed to the presenter as setLoading(true).
        // The flag is cleared only when a presenter exists; otherwise it stays pending.
        if (DetailsUtils.getInstance().isPendingRefresh()) {
            if (presenter != null) {
                presenter.setLoading(true);
                DetailsUtils.getInstance().setPendingRefresh(false);
            }
        }
    }

    /**
     * Stores a non-empty value under a preference key; null or empty values are skipped.
     */
    public void logCareEvent(String value) {
        if (!TextUtils.isEmpty(value)) {
            AppPrefs.getInstance().put("home_new_care_v5", value);
        }
    }

    public void logHomeEvent(String value) {
        if (!TextUtils.isEmpty(value)) {
            AppPrefs.getInstance().put("home_new_v5", value);
        }
    }

    /**
     * Slides the label up by its own height over 300 ms and only then marks it GONE; calls made
     * while it is already gone or mid-animation are ignored.
     */
    public void hideNewsCount() {

        if(tvNewsCount == null)
        {
            return;
        }

        if(tvNewsCount.getVisibility() == View.GONE)
        {
            return;
        }

        if(newsCountAnimating)
        {
            return;
        }

        newsCountAnimating = true;

        tvNewsCount.animate()
                .translationY(-tvNewsCount.getHeight())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if(tvNewsCount != null) {
                            tvNewsCount.setVisibility(View.GONE);
                            tvNewsCount.animate().setListener(null);
                        }
                        newsCountAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .setDuration(300)
                .start();
    }

    /**
     * The failure view appears only when there are no rows; an error after a successful load
     * leaves the old rows on screen.
     */
    public void showLoadFail() {

        if (newsList.size() == 0) {
            loadingFail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setOnScrollListener fills RecyclerView's single legacy listener slot, which is separate from
     * the listeners added with addOnScrollListener, so it does not replace the label listener from
     * initView.
     */
    public void setScrollListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * A null response only hides the spinner and the loading view; null items show the failure
     * view; otherwise the rows are replaced through setNews.
     */
    public void onNewsLoaded(ResponseWithItems data, boolean loadMore) {
        if (newsList == null) {
            newsList = new ArrayList<>();
        }
        hideRefresh();

        if (loadingView != null) loadingView.setVisibility(View.GONE);

        if (data != null) {
            if (data.getItems() != null) {
                setNews(data.getItems(),loadMore);
            } else {
                showLoadFail();
            }
        }
    }

    @Override
    public void openCategoryDetail(NewsItem object) {
        if (getBaseActivity() == null) return;
        // Inside NetNewsActivity the category opens as tab 10 and is also marked read there; from
        // anywhere else the activity is started on tab 10 without marking.
        if (getBaseActivity() instanceof NetNewsActivity) {
            Bundle arguments = new Bundle();
            arguments.putInt("CATEGORY_ID", object.getId());
            arguments.putString("CATEGORY_NAME", object.getTitle());
            ((NetNewsActivity) getBaseActivity()).showFragment(10, arguments, true);
            ((NetNewsActivity) getBaseActivity()).markNewsRead(object.getId());
        } else {
            Intent intent = new Intent(getBaseActivity(), NetNewsActivity.class);
            intent.putExtra("CATEGORY_ID", object.getId());
            intent.putExtra("CATEGORY_NAME", object.getTitle());
            intent.putExtra("KEY_TAB", 10);
            getBaseActivity().startActivity(intent);
        }
    }

    /**
     * Inserts one story at the top of a list that already has rows. Only the top row is compared.
     * Example: with a top id of "A12", an incoming id "a12" is skipped because the comparison
     * ignores case.
     */
    public void prependNews(EventData eventData) {

        if(eventData == null ||eventData.getItems().size() == 0)
        {
            return;
        }

        if(newsList == null || adapter == null)
            return;

        if(newsList.isEmpty())
            return;

        // Skip when the same item is already on top
        if(newsList.get(0).getId().equalsIgnoreCase(eventData.getId()))
            return;

        newsList.add(0,eventData);
        adapter.notifyItemInserted(0);
    }

    @Override
    public void onCategoryItemClick(NewsItem object) {
        // The tab type is set only on a non-null item, but openNewsDetail is called either way.
        if(object != null)
        object.setTabType(AppEventHelper.TabType.HOME_NEWS.VALUE);

        openNewsDetail(object);
    }

    /**
     * A failed load shows the failure view when the list is empty; a successful one sets
     * pendingRefresh, which stops later refreshIfVisible calls.
     */
    public void onLoadFinished(boolean result) {
        loadingView.setVisibility(View.GONE);
        hideRefresh();
        if (!result) {
            showLoadFail();
        } else {
            pendingRefresh = result;
        }
    }

    /**
     * The chosen menu action goes to the inherited handleMenuAction, along with the object the
     * dialog returns.
     */
    @Override
    public void showOptionsMenu(NewsItem item) {
        MoreOptionsDialogs.showNewsOptions(getBaseActivity(), item, new ObjectActionListener2() {
            @Override
            public void onObjectAction(Object object, int menuId) {
                handleMenuAction(object,menuId);
            }
        });
    }

}
