/*
 * Loads the parts of one Tiin article page and hands each to the attached ChildDetailView. The
 * article requests are built from a bare article carrying only the id, sent through the Tiin-bound
 * NewsApi, and answered on callbacks. Each callback first asks view() for the screen and drops the
 * result when the screen is gone. The two article lists share one callback factory that routes
 * results by a flag. The feed request brackets its work with setTagLoading true, then false.
 */
package com.jalrolix.mocha.module.news.detail.child.presenter;

import app.game.http.HttpCallback;
import app.news.NewsApi;
import api.request.DataListener;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.module.netnews.base.BasePresenter;
import com.jalrolix.mocha.module.news.detail.child.view.ChildDetailView;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.response.NewsContentResponse;
import com.jalrolix.mocha.module.response.NewsListResponse;
import com.jalrolix.mocha.module.tiin.network.model.TiinModel;

import java.util.List;

/**
 * Loads a Tiin article page from the Tiin domain: the content (getContent), the related articles
 * (getListCateRelate), further articles (getListRelateReadNews), and the OnMedia feed of its link
 * (getDetailUrl).
 */
public class ChildDetailPresenterImpl extends BasePresenter implements ChildDetailPresenter {

    /**
     * Wraps the id in a TiinModel with every other field left at its default, so the API calls
     * here can go only by the id.
     */
    private static NewsItem article(int id) {
        TiinModel item = new TiinModel();
        item.setId(id);
        return item;
    }

    private NewsApi api() {
        return NewsApi.forTiin(ApplicationController.getInstance());
    }

    /**
     * Null once the screen has detached; callbacks run after the request returns, so each one
     * checks this before touching the view.
     */
    private ChildDetailView view() {
        return isViewAttached() ? (ChildDetailView) getView() : null;
    }

    @Override
    public void loadDetail(int id, String tag) {
        api().getContent(article(id), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                NewsContentResponse response = new Gson().fromJson(data, NewsContentResponse.class);
                ChildDetailView view = view();
                if (view == null) return;
                view.hideLoading();
                // Per the view's contract, true hides the retry layout, so it stays hidden only
                // when the response parsed and carried data; otherwise the retry view shows next
                // to the null item passed on below.
                view.setRetryLayoutVisible(response != null && response.getData() != null);
                view.onTiinItemLoaded(response == null ? null : response.getData());
            }

            @Override
            public void onFailure(String error) {
                ChildDetailView view = view();
                if (view == null) return;
                view.hideLoading();
                // A failed request shows the retry view and reports no item.
                view.setRetryLayoutVisible(false);
            }
        });
    }

    @Override
    public void loadRelated(int id) {
        loadRelatedPaged(id, 1, 10);
    }

    @Override
    public void loadRelatedPaged(int id, int page, int num) {
        // The page becomes a larger size from time 0 rather than an offset: page 2 with num 10
        // asks for 20 articles.
        api().getListCateRelate(article(id), num * page, 0, listCallback(true));
    }

    @Override
    public void loadMore(int id, int page, int num) {
        api().getListRelateReadNews(article(id), num * page, 0, listCallback(false));
    }

    /**
     * related true routes results to onItemsLoaded, false to onMoreItemsLoaded; a failed request
     * delivers null, which the view takes as failure.
     */
    private HttpCallback listCallback(final boolean related) {
        return new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                NewsListResponse response = new Gson().fromJson(data, NewsListResponse.class);
                deliver(response == null ? null : response.getData());
            }

            @Override
            public void onFailure(String error) {
                deliver(null);
            }

            private void deliver(List<NewsItem> items) {
                ChildDetailView view = view();
                if (view == null) return;
                if (related) view.onItemsLoaded(items);
                else view.onMoreItemsLoaded(items);
            }
        };
    }

    @Override
    public void loadTags(String url) {
        ChildDetailView current = view();
        // The loading mark is set before the request so that either onComplete or onError can
        // clear it.
        if (current != null) current.setTagLoading(true);
        api().getDetailUrl(url, false, new DataListener<RestAllFeedsModel>() {
            @Override
            public void onData(String tag, RestAllFeedsModel feeds) {
                ChildDetailView view = view();
                // Only the first feed entry is bound; a null or empty list binds nothing.
                if (view != null && feeds != null && feeds.getData() != null && !feeds.getData().isEmpty()) {
                    view.bindFeedContent(feeds.getData().get(0));
                }
            }

            @Override
            public void onComplete() {
                ChildDetailView view = view();
                if (view != null) view.setTagLoading(false);
            }

            @Override
            public void onError(String message) {
                ChildDetailView view = view();
                if (view != null) view.setTagLoading(false);
            }
        });
    }
}
