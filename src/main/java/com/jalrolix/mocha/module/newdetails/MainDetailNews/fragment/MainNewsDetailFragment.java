/*
 * Shows one news story and the stories related to it as pages of a ViewPager, with five indicator
 * lines, a category label and header buttons. onCreateView makes a DetailNewsPresenter, binds the
 * views and attaches the presenter, then calls setupViews. setupViews reads the selected item from
 * the arguments and builds the pager with that item as its first page. Swiping to the last page
 * asks the presenter for more news, chosen by the item's type, and appendNews adds each returned
 * story as a new page. newsList and the adapter's pages are kept in the same order, so a page
 * index is also an index into newsList.
 */
package com.jalrolix.mocha.module.newdetails.MainDetailNews.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.listener.ObjectActionListener2;
import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;
import c.g.b.menu.MoreOptionsDialogs;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.news.contract.NewsItemListener;
import com.jalrolix.mocha.module.news.detail.adapter.NewsDetailPagerAdapter;
import com.jalrolix.mocha.module.news.detail.presenter.DetailNewsMvpPresenter;
import com.jalrolix.mocha.module.news.detail.presenter.DetailNewsPresenter;
import com.jalrolix.mocha.module.news.detail.view.DetailNewsMvpView;
import com.jalrolix.mocha.module.news.detail.child.adapter.NewsDetailAdapter.PendingVideo;
import com.jalrolix.mocha.module.content.model.ContentBlock;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.ChildDetailNews.fragment.NewsDetailFragment;
import com.jalrolix.mocha.module.newdetails.activity.NewsDetailActivity;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.newdetails.utils.DetailsUtils;
import com.jalrolix.mocha.module.newdetails.utils.NetworkErrorHandler;
import com.jalrolix.mocha.module.response.NewsListResponse;

import java.util.ArrayList;

public class MainNewsDetailFragment extends BaseFragment implements DetailNewsMvpView, NewsItemListener {

    @BindView(R.id.btnClose)
    ImageView btnClose;
    @BindView(R.id.button_option)
    ImageView ivMore;
    @BindView(R.id.tab_view_pager)
    ViewPager viewPager;
    @BindView(R.id.line2)
    View line2;
    @BindView(R.id.line4)
    View line4;
    @BindView(R.id.line5)
    View line5;

    @BindView(R.id.layout_back)
    RelativeLayout rlHeader;

    @BindView(R.id.tv_category_new)
    TextView tvCategoryNew;

    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.line3)
    View line3;

    /**
     * Stories in page order; entry i is the story shown on pager page i.
     */
    ArrayList<NewsItem> newsList = new ArrayList<>();
    DetailNewsMvpPresenter presenter;
    NewsDetailPagerAdapter pagerAdapter;
    NewsItem newsItem;
    /**
     * Page number sent to the presenter; it starts at 1 and goes up by one each time the last page
     * is reached.
     */
    int page = 1;
    /**
     * Paging cursor: the publish time of the last story in newsList. While it is 0, loadMoreNews
     * uses the selected story's time instead.
     */
    long lastItemTime;
    /**
     * Page count after the most recent append. It stays 0 until appendNews adds a page, so no
     * swipe can start a load before then.
     */
    int newsCount = 0;
    /**
     * Highest page index reached so far.
     */
    int lastPosition = 0;
    /**
     * Set once the presenter reports that no more news exists; after that requestMoreNews does
     * nothing.
     */
    boolean loadComplete = false;
    NewsDetailFragment detailFragment = null;
    boolean fullData = false;

    /**
     * The adapter is made once per fragment instance. Its first page shows newsItem, and newsList
     * is reset to hold only that item. Every call sets the adapter and page listener on the
     * current ViewPager again.
     */
    private void setupViewPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new NewsDetailPagerAdapter(getChildFragmentManager());
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_NEWS_ITEM_SELECT", newsItem);
            bundle.putBoolean("full_data", fullData);
            detailFragment = NewsDetailFragment.newInstance(bundle, true);
            pagerAdapter.addFragment(detailFragment, "Home News Detail");
            newsList.clear();
            newsList.add(newsItem);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.log("----Alice----", "onPageScrolled: " + position);

            }

            @Override
            public void onPageSelected(int position) {
                Logger.log("----Alice----", "onPageSelected: " + position);

                // Any exception raised while handling a page change, such as an index outside
                // newsList, is caught and ignored here.
                try {
                    updateLineIndicator(position);
                    // Reaching the last page loads more news, using the last story's publish time
                    // as the cursor. Example: with 6 pages, selecting page 5 raises page from 1 to
                    // 2 and sets lastItemTime from newsList[5]. The position > 0 check stops a
                    // load on the first page.
                    if (position == newsCount - 1 && position > 0) {
                        page++;
                        lastItemTime = newsList.get(newsList.size() - 1).getPublishTime();
                        loadMoreNews();
                    }
                    if (null != tvCategoryNew) {
                        tvCategoryNew.setVisibility(View.VISIBLE);
                        tvCategoryNew.setText(newsList.get(position).getCategory());

                    }
                    // Only moving forward past the furthest page seen marks that story read and
                    // reloads its category, so swiping back does not repeat either step.
                    if (position > lastPosition) {
                        ListUtils.markAsRead(newsList.get(position));
                        lastPosition = position;
                        presenter.loadCategory(newsList.get(position).getIdFilter());
                    }
                    if (getNewsActivity() != null) {
                        getNewsActivity().pausePlayerIfPlaying();
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @SuppressLint("ResourceType")
    private void updateLineIndicator(int index) {
        // Colors the line at index mod 5 with the main color and the other four with the cancel
        // color, so the lines repeat in a cycle. For example, page 7 gives 7 % 5 = 2 and lights
        // line3.
        if(index%5 == 0){
            line1.setBackgroundResource(R.color.v5_main_color);
            line2.setBackgroundResource(R.color.v5_cancel);
            line3.setBackgroundResource(R.color.v5_cancel);
            line4.setBackgroundResource(R.color.v5_cancel);
            line5.setBackgroundResource(R.color.v5_cancel);
        }else if(index%5 == 1){
            line1.setBackgroundResource(R.color.v5_cancel);
            line2.setBackgroundResource(R.color.v5_main_color);
            line3.setBackgroundResource(R.color.v5_cancel);
            line4.setBackgroundResource(R.color.v5_cancel);
            line5.setBackgroundResource(R.color.v5_cancel);
        }else if(index%5 == 2){
            line1.setBackgroundResource(R.color.v5_cancel);
            line2.setBackgroundResource(R.color.v5_cancel);
            line3.setBackgroundResource(R.color.v5_main_color);
            line4.setBackgroundResource(R.color.v5_cancel);
            line5.setBackgroundResource(R.color.v5_cancel);
        }else if(index%5 == 3){
            line1.setBackgroundResource(R.color.v5_cancel);
            line2.setBackgroundResource(R.color.v5_cancel);
            line3.setBackgroundResource(R.color.v5_cancel);
            line4.setBackgroundResource(R.color.v5_main_color);
            line5.setBackgroundResource(R.color.v5_cancel);
        }else if(index%5 == 4){
            line1.setBackgroundResource(R.color.v5_cancel);
            line2.setBackgroundResource(R.color.v5_cancel);
            line3.setBackgroundResource(R.color.v5_cancel);
            line4.setBackgroundResource(R.color.v5_cancel);
            line5.setBackgroundResource(R.color.v5_main_color);
        }

    }

    /**
     * Makes one more line visible, chosen by the story's index within a response batch: 0 shows
     * line2, 1 shows line3, 2 shows line4 and 5 shows line5. Any other index changes nothing.
     */
    private void showLineIndicator(int index){
        if(index == 0){
            line2.setVisibility(View.VISIBLE);
        } else if(index == 1){
            line3.setVisibility(View.VISIBLE);
        } else if(index == 2){
            line4.setVisibility(View.VISIBLE);
        } else if(index == 5){
            line5.setVisibility(View.VISIBLE);
        }
    }


    public static MainNewsDetailFragment newInstance() {
        return new MainNewsDetailFragment();
    }

    /**
     * The button is shown only for a value above 1; setupViews passes DetailsUtils.detailDepth
     * here.
     */
    public void updateCloseVisibility(int position) {
        if (position > 1) {
            btnClose.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.GONE);
        }
    }

    protected void setupViews(View view) {
        if (getArguments() != null) {
            newsItem = (NewsItem) getArguments().getSerializable("KEY_NEWS_ITEM_SELECT");
            fullData = getArguments().getBoolean("full_data", false);
        }

        // The first story's category load and read mark happen here, because the page listener
        // does these only for pages past lastPosition.
        if (newsItem != null) {
            presenter.loadCategory(newsItem.getIdFilter());
            ListUtils.markAsRead(newsItem);
        }

        // The pager is built only while no page exists yet; a view made again for the same
        // fragment gets the kept adapter and listener back.
        if (newsList.size() == 0) {
            setupViewPager();
            updateLineIndicator(0);
        } else {
            setupViewPager();
        }

        // newsItem is used here with no null check, so the arguments must carry
        // KEY_NEWS_ITEM_SELECT.
        if (!TextUtils.isEmpty(newsItem.getCategory())) {

            tvCategoryNew.setVisibility(View.VISIBLE);
            tvCategoryNew.setText(newsItem.getCategory());
        } else {
            tvCategoryNew.setVisibility(View.INVISIBLE);
        }
        updateCloseVisibility(DetailsUtils.detailDepth);

        // The options dialog gets a listener that does nothing with the chosen action.
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoreOptionsDialogs.showNewsOptions(getBaseActivity(), newsItem, new ObjectActionListener2() {
                    @Override
                    public void onObjectAction(Object obj, int type) {

                    }
                });
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_news_detail, container, false);

        // Each new view gets a new presenter. It must be attached before setupViews, which calls
        // loadCategory on it at once.
        presenter = new DetailNewsPresenter();

        Unbinder unbinder = ButterKnife.bind(this, view);
        setUnbinder(unbinder);
        presenter.onAttach(this);
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // detailFragment is dropped, but pagerAdapter and newsList are kept, so a new view reuses
        // the pages already built. Until then, requestMoreNews skips showLoadMore.
        presenter.detachView();
        detailFragment = null;
        super.onDestroyView();
    }

    @OnClick(R.id.btnBack)
    public void onNavBackClick() {
        if (getNewsActivity() != null) {
            getNewsActivity().onBackPressed();
        }
    }

    /**
     * Goes back once, then clears the activity's fragment stack and goes back again. It resets
     * detailDepth to 1, so the next detail screen starts with the close button hidden.
     */
    @OnClick(R.id.btnClose)
    public void onNavCloseClick() {
        if (getNewsActivity() != null) {
            getNewsActivity().onBackPressed();
        }

        if (getNewsActivity() != null) {
            getNewsActivity().clearFragmentStack();
            getNewsActivity().onBackPressed();
        }
        DetailsUtils.detailDepth = 1;
    }

    /**
     * The name is also written into the first story, so returning to page 0 shows it. Nothing
     * happens before the views are bound.
     */
    public void setCategoryName(String categoryName) {
        if (null != tvCategoryNew) {
            if (null != newsList && newsList.size() > 0) {
                newsList.get(0).setCategory(categoryName);
            }
            tvCategoryNew.setVisibility(View.VISIBLE);
            tvCategoryNew.setText(categoryName);
        }
    }

    public void goBack() {
        if (getBaseActivity() != null) {
            getBaseActivity().onBackPressed();
        }
    }

    /**
     * The request is chosen by the selected story's type, not the current page's: type 3 loads
     * video news (highlight or not), type 4 loads hot news, and any other type loads related news.
     * All requests use the same page and lastItemTime cursor.
     */
    public void loadMoreNews() {

        if (newsItem == null) return;
        if (lastItemTime == 0) {
            lastItemTime = newsItem.getPublishTime();
        }
        if (newsItem.getType() == 3) {
            if (newsItem.isHighlight()) {
                presenter.loadHighlightVideoNews(newsItem, page, lastItemTime);
            } else {
                presenter.loadVideoNews(newsItem, page, lastItemTime);
            }
        } else if (newsItem.getType() == 4) {
            presenter.loadHotNews(newsItem, page, lastItemTime);
        } else {
            presenter.loadRelatedNews(newsItem, page, lastItemTime);
        }
    }

    /**
     * Shows the first page's load-more indicator, if that page still exists, before asking for
     * more news.
     */
    public void requestMoreNews() {
        if (loadComplete) return;
        if (detailFragment != null) {
            detailFragment.showLoadMore();
        }
        loadMoreNews();
    }

    /**
     * A null response or an empty data list changes nothing.
     */
    public void appendNews(NewsListResponse response) {
        if (response != null) {
            if (response.getData() != null && response.getData().size() > 0) {
                for (int i = 0; i < response.getData().size(); i++) {
                    NewsItem curentNewsItem = response.getData().get(i);
                    // Stories with no url, or with the same url as the selected story, are
                    // skipped, so the first story never appears twice.
                    if (!TextUtils.isEmpty(curentNewsItem.getUrl()) && !curentNewsItem.getUrl().equals(newsItem.getUrl())) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("KEY_NEWS_ITEM_SELECT", curentNewsItem);
                        NewsDetailFragment fragment = NewsDetailFragment.newInstance(bundle, false);
                        pagerAdapter.addFragment(fragment, "");
                        newsList.add(curentNewsItem);
                        // showLineIndicator gets i, the index within the response rather than in
                        // newsList, so a skipped story still changes which line is shown.
                        showLineIndicator(i);
                    }
                }
                // newsCount is set after the loop, so the page listener treats the newest page as
                // the last one.
                newsCount = newsList.size();
                pagerAdapter.notifyDataSetChanged();
                // Keeps one page on each side of the current page alive.
                viewPager.setOffscreenPageLimit(1);
            }
        }

    }

    /**
     * A complete result stops later loads. Otherwise, the network error is shown only when no
     * network is available.
     */
    public void onNewsLoaded(boolean complete) {
        if (complete) {
            loadComplete = true;
        } else if (!isNetworkAvailable()) {
            NetworkErrorHandler.showNetworkError(getActivity());
        }

    }

    @Override
    public void onCategoryClick(String categoryName, String categoryId) {
        if (getBaseActivity() != null && getBaseActivity() instanceof NewsDetailActivity) {
            Bundle bundle = new Bundle();
            // categoryId must be a decimal integer string, or parseInt throws
            // NumberFormatException. The id and name then go to the activity's showFragment.
            bundle.putInt("CATEGORY_ID", Integer.parseInt(categoryId));
            bundle.putString("CATEGORY_NAME", categoryName);
            ((NewsDetailActivity) getBaseActivity()).showFragment(5, bundle);
        }
    }

    @Override
    public void onNewsSelected(int position, NewsItem newsItem) {

    }

    @Override
    public void onHeaderLoaded(ContentBlock contentBlock) {

    }

    @Override
    public void onItemLoaded(ContentBlock contentBlock, int position, PendingVideo viewInfo) {

    }

    @Override
    public void onNewsClicked(NewsItem newsItem, int position) {

    }

    @Override
    public void onNewsChanged(NewsItem newsItem) {

    }

    @Override
    public void onDataRefresh() {

    }
}
