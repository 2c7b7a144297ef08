/*
 * Fetches further articles for the detail pager from one of four NewsApi lists and remembers, by
 * id, every article it sees, so loadCategory can later name the category of whichever article the
 * pager shows. Each load first records the source article, then issues the request. One shared
 * callback records the returned articles, appends them to the view and reports whether the list
 * has run out.
 */
package com.jalrolix.mocha.module.news.detail.presenter;

import android.text.TextUtils;

import app.game.http.HttpCallback;
import app.news.NewsApi;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.netnews.base.BasePresenter;
import com.jalrolix.mocha.module.news.detail.view.DetailNewsMvpView;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newsevent.params.FeatureFlags;
import com.jalrolix.mocha.module.response.NewsListResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the further articles the detail pager pages to: highlight videos (getListCateRelateOldCM),
 * videos (getListCateRelateOld), hot (getListRelateReadNews) or related articles
 * (getListCateRelate), and names the category of the article shown.
 */
public class DetailNewsPresenter extends BasePresenter implements DetailNewsMvpPresenter {
    static final int PAGE_SIZE = 10;
    /**
     * The articles this pager has met, by id, for their category names.
     */
    private final Map<String, NewsItem> known = new HashMap<>();

    @Override
    public void loadCategory(String newsId) {
        // An id never met, or an article with an empty category name, leaves the view unchanged.
        NewsItem item = known.get(newsId);
        if (item != null && !TextUtils.isEmpty(item.getCategoryName()) && isViewAttached()) {
            ((DetailNewsMvpView) getView()).setCategoryName(item.getCategoryName());
        }
    }

    @Override
    public void loadHighlightVideoNews(NewsItem item, int page, long lastItemTime) {
        remember(item);
        api().getListCateRelateOldCM(flags(item, page, lastItemTime), callback());
    }

    @Override
    public void loadVideoNews(NewsItem item, int page, long lastItemTime) {
        remember(item);
        api().getListCateRelateOld(flags(item, page, lastItemTime), callback());
    }

    @Override
    public void loadHotNews(NewsItem item, int page, long lastItemTime) {
        remember(item);
        // Hot and related lists page by the last item's time with a fixed size of 10; the page
        // argument is not sent.
        api().getListRelateReadNews(item, PAGE_SIZE, lastItemTime, callback());
    }

    @Override
    public void loadRelatedNews(NewsItem item, int page, long lastItemTime) {
        remember(item);
        api().getListCateRelate(item, PAGE_SIZE, lastItemTime, callback());
    }

    private NewsApi api() {
        return new NewsApi(ApplicationController.getInstance());
    }

    private FeatureFlags flags(NewsItem item, int page, long lastItemTime) {
        // Event id 0 marks a list that is not an event's; item must be non-null here, unlike in
        // remember.
        return new FeatureFlags(item.getPid(), item.getCid(), 0, page, lastItemTime);
    }

    private void remember(NewsItem item) {
        // Keys are getIdFilter text, so a later article with the same id replaces the earlier one;
        // entries stay for the presenter's life.
        if (item != null) known.put(item.getIdFilter(), item);
    }

    private HttpCallback callback() {
        return new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                NewsListResponse response = new Gson().fromJson(data, NewsListResponse.class);
                if (response != null && response.getData() != null) {
                    // Articles are remembered even when the view has gone, so their categories
                    // stay known for later loadCategory calls.
                    for (NewsItem item : response.getData()) remember(item);
                }
                if (!isViewAttached()) return;
                DetailNewsMvpView view = (DetailNewsMvpView) getView();
                view.appendNews(response);
                // Complete only when the list parsed and is empty: an empty page ends the paging,
                // while a null body reports not complete.
                view.onNewsLoaded(response != null && response.getData() != null && response.getData().isEmpty());
            }

            @Override
            public void onFailure(String error) {
                // Failure reports not complete and appends nothing.
                if (isViewAttached()) ((DetailNewsMvpView) getView()).onNewsLoaded(false);
            }
        };
    }
}
