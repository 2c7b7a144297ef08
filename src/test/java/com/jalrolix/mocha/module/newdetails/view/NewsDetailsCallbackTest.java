/*
 * One Robolectric test of the CategoryNewsAdapter's paging. Rows are created and bound by hand in
 * place of scrolling, and a listener counter records every page request. The states must follow in
 * order: empty, data, loading, complete, end.
 */
package com.jalrolix.mocha.module.newdetails.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.jalrolix.mocha.module.news.model.NewsItem;
import com.jalrolix.mocha.module.newslist.category.adapter.CategoryNewsAdapter;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The paging rules of the news lists (CategoryNewsFragment's adapter): empty view, load-more
 * footer, one request per page, no request after the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsDetailsCallbackTest {

    private static NewsItem news(int id) {
        NewsItem item = new NewsItem();
        item.setId(id);
        item.setTitle("t" + id);
        return item;
    }

    @Test
    public void pagesAreAskedOnceNearTheEndAndNotAfterTheEnd() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        CategoryNewsAdapter adapter = new CategoryNewsAdapter(RuntimeEnvironment.getApplication(),
                R.layout.holder_large_news, new ArrayList<>(), 1);
        // A one-element array lets the lambda raise a count that the test then reads.
        int[] asked = {0};
        adapter.setLoadMoreListener(() -> asked[0]++);
        // With a threshold of 1 and three rows, binding the last rows crosses the threshold;
        // further binds during the same load must not ask again.
        adapter.setLoadMoreThreshold(1);

        adapter.setEmptyView(new View(RuntimeEnvironment.getApplication()));
        assertEquals("an empty list shows only its empty view", 1, adapter.getItemCount());

        adapter.setNewData(new ArrayList<>(Arrays.asList(news(1), news(2), news(3))));
        // 3 rows plus 1 footer gives 4.
        assertEquals("rows and the footer", 4, adapter.getItemCount());
        for (int i = 0; i < 3; i++) {
            adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, adapter.getItemViewType(i)), i);
        }
        assertEquals("binding near the end asks once while the page loads", 1, asked[0]);

        adapter.addData(Arrays.asList(news(4)));
        adapter.loadMoreComplete();
        // After loadMoreComplete, binding position 3 (the added row) crosses the threshold again,
        // so the count goes 1 → 2. After loadMoreEnd, the same bind leaves it at 2.
        adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, 0), 3);
        assertEquals(2, asked[0]);

        adapter.loadMoreEnd();
        adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, 0), 3);
        assertEquals("no more pages are asked after the end", 2, asked[0]);
        assertEquals(AdapterEventListener.STATE_END, adapter.getLoadMoreState());
    }
}
