/*
 * Builds the article list at once and, when the body must be fetched, fills that same item and
 * refreshes the same adapter when the response arrives. Load state is kept in contentLoaded and in
 * the visibility of the loading and retry views: loadContent shows loading, an error swaps it for
 * retry, and onRetryClick or showLoadMore start another attempt. Row taps go to the host
 * NewsDetailActivity when there is one, otherwise to BaseFragment's openers.
 */
package com.jalrolix.mocha.module.newdetails.ChildDetailNews.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.request.DataListener;
import app.news.NewsApi;
import butterknife.ButterKnife;
import c.g.b.menu.MoreOptionsDialogs;

import com.natcom.superapp.R;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.content.model.ContentBlock;
import com.jalrolix.mocha.module.news.contract.NewsItemListener;
import com.jalrolix.mocha.module.news.detail.child.adapter.NewsDetailAdapter;
import com.jalrolix.mocha.module.news.detail.child.adapter.NewsDetailAdapter.PendingVideo;
import com.jalrolix.mocha.module.news.model.ImageListHolder;
import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newdetails.SlideImage.SlideImageActivity;
import com.jalrolix.mocha.module.newdetails.fragment.BaseFragment;
import com.jalrolix.mocha.module.response.NewsContentResponse;
import com.jalrolix.mocha.module.tiin.base.listener.TiinItemListener;

import java.util.ArrayList;

/**
 * One article page of the news detail pager: it loads the article's body (NewsApi getNewsDetail)
 * unless the item came with it ("full_data"), and shows it with the related rows. A failed load
 * offers a retry.
 */
public class NewsDetailFragment extends BaseFragment implements TiinItemListener {
    /**
     * Used by loadContent and its callbacks; the callbacks check the two state views for null
     * because a response can arrive after the view is released.
     */
    RecyclerView recyclerView;
    View loadingView;
    View retryLayout;

    private NewsItem newsItem;
    private NewsDetailAdapter adapter;
    /**
     * True once the item holds a body, from the arguments or from a response; showLoadMore only
     * retries while it is false.
     */
    private boolean contentLoaded;

    /**
     * args carry the article ("KEY_NEWS_ITEM_SELECT") and "full_data"; first marks the page the
     * user opened.
     */
    public static NewsDetailFragment newInstance(Bundle args, boolean first) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        // The flag is written into the caller's own Bundle, which then becomes the fragment's
        // arguments.
        args.putBoolean("first_page", first);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_detail_child, container, false);
        setUnbinder(ButterKnife.bind(this, view));
        Bundle args = getArguments();
        boolean fullData = false;
        if (args != null) {
            newsItem = (NewsItem) args.getSerializable("KEY_NEWS_ITEM_SELECT");
            fullData = args.getBoolean("full_data", false);
        }
        // The adapter exists before any load starts, so onData always finds it and can refresh it
        // with the filled item.
        adapter = new NewsDetailAdapter(getContext(), newsItem, this, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Full data counts only with a non-empty body; a flagged item without one still loads.
        if (fullData && newsItem != null && newsItem.getBody() != null && !newsItem.getBody().isEmpty()) {
            contentLoaded = true;
        } else {
            loadContent();
        }
        return view;
    }

    private void loadContent() {
        // Without an item or url nothing is requested, the loading view stays as it was and
        // contentLoaded stays false.
        if (newsItem == null || TextUtils.isEmpty(newsItem.getUrl())) return;
        loadingView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        new NewsApi(ApplicationController.getInstance()).getNewsDetail(newsItem.getUrl(), new DataListener<NewsContentResponse>() {
            @Override
            public void onData(String tag, NewsContentResponse response) {
                if (response == null || response.getData() == null || adapter == null) return;
                // The response body replaces the item's body, but an existing description is kept
                // and only an empty one takes the server's.
                newsItem.setBody(response.getData().getBody());
                if (TextUtils.isEmpty(newsItem.getDescription())) {
                    newsItem.setDescription(response.getData().getDescription());
                }
                contentLoaded = true;
                adapter.setItem(newsItem);
            }

            @Override
            public void onComplete() {
                // Runs after success and failure alike, so loading always hides; onError also
                // shows the retry layout.
                if (loadingView != null) loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message) {
                if (loadingView != null) loadingView.setVisibility(View.GONE);
                if (retryLayout != null) retryLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onRetryClick() {
        loadContent();
    }

    /**
     * The pager asks for more articles (also when the connection returns): a page whose own body
     * failed to load tries again.
     */
    public void showLoadMore() {
        // The visibility check avoids a second request while one is already showing loading.
        if (!contentLoaded && loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadContent();
        }
    }

    @Override
    public void onImageItemClick(ContentBlock imageItem) {
        if (newsItem == null || newsItem.getBody() == null || getBaseActivity() == null) return;
        ArrayList<String> images = new ArrayList<>();
        int position = 0;
        // The slide viewer gets only the image blocks, in body order, and the tapped one's index
        // among them, matched by identity: for text, image A, text, image B, tapping B gives [A,
        // B] and position 1. An unmatched block leaves position 0.
        for (ContentBlock block : newsItem.getBody()) {
            if (block.getType() == NewsDetailAdapter.BLOCK_IMAGE) {
                if (block == imageItem) position = images.size();
                images.add(block.getContent());
            }
        }
        Intent intent = new Intent(getBaseActivity(), SlideImageActivity.class);
        intent.putExtra("listImage", new ImageListHolder(images));
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(NewsItem item) {
        // The chosen entry comes back to handleMenuAction, where only share acts.
        MoreOptionsDialogs.showNewsOptions(getBaseActivity(), item, this::handleMenuAction);
    }

    @Override
    public void onItemAction(ContentBlock item, int position, PendingVideo slot) {
        if (getNewsActivity() != null) getNewsActivity().startVideoPlayback(item, slot);
    }

    @Override
    public void onItemSelected(NewsItem item) {
        // Inside the news detail screen the host opens the article itself; in any other host it
        // goes through openNewsDetail.
        if (getNewsActivity() != null) {
            getNewsActivity().openNews(item, false);
        } else {
            openNewsDetail(item);
        }
    }

    /**
     * The category of the article opens its list through the pager that holds this page.
     */
    @Override
    public void onTagClick(String title, String url) {
        // The category id comes from this page's article, not from the url passed in; without a
        // NewsItemListener parent the tap does nothing.
        if (newsItem != null && getParentFragment() instanceof NewsItemListener) {
            ((NewsItemListener) getParentFragment()).onCategoryClick(title, String.valueOf(newsItem.getCid()));
        }
    }
}
