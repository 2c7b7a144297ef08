/*
 * Checks that BaseRecyclerAdapter binds header items and plain items through separate overloads,
 * and that its load-more footer asks for a page only when armed. Adapter records each bind in
 * `bound` with a prefix that shows which overload ran. bindAll creates and binds a holder for
 * every position, footer included, then runs what the binds posted to the main looper. The test
 * alternates binding with addData, loadMoreComplete and loadMoreEnd, and counts requests in asked.
 */
package com.jalrolix.mocha.fragment.invite.history.customRecyclerView;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.jalrolix.mocha.fragment.invite.history.customRecyclerView.e.Result;
import com.jalrolix.mocha.fragment.invite.history.customRecyclerView.f.DefaultLoadMoreState;
import com.natcom.superapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseRecyclerAdapterTest {

    /**
     * A concrete Result of String, with the header flag and message passed through to the base
     * constructor.
     */
    private static class Row extends Result<String> {
        Row(boolean header, String message) {
            super(header, message);
        }
    }

    /**
     * Which overload the base calls for a position decides the recorded prefix: "row" from the
     * Object one, "header" from the Result one.
     */
    private static class Adapter extends BaseRecyclerAdapter {
        final List<String> bound = new ArrayList<>();

        Adapter(List<?> data) {
            super(R.layout.holder_history_invite, R.layout.holder_header_history_invite, data);
        }

        @Override
        protected void bindItem(RecyclerViewHolder holder, Object item) {
            bound.add("row " + ((Row) item).getMessage());
        }

        @Override
        protected void bindItem(RecyclerViewHolder holder, Result item) {
            bound.add("header " + item.getMessage());
        }
    }

    private void bindAll(Adapter adapter) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The view type is taken from each position, so header, item and footer each get their
            // own holder.
            RecyclerViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
        }
        // Runs whatever the binds posted to the main looper, such as a load-more request, before
        // asked is read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void headersAndRowsBindApartAndTheEndAsksForOnePageUntilLoadMoreEnd() {
        // Three data items plus the footer make the item count 4.
        Adapter adapter = new Adapter(Arrays.asList(new Row(true, "May"), new Row(false, "a"), new Row(false, "b")));
        int[] asked = {0};
        adapter.setLoadMoreView(new DefaultLoadMoreState());
        adapter.setOnLoadMoreListener(() -> asked[0]++);

        bindAll(adapter);
        assertEquals("[header May, row a, row b]", adapter.bound.toString());
        assertEquals(4, adapter.getItemCount());
        // Binding the footer asked once.
        assertEquals(1, asked[0]);

        bindAll(adapter);
        // A second pass while that load is still pending asks nothing more.
        assertEquals(1, asked[0]);

        adapter.addData(Arrays.asList(new Row(false, "c")));
        // After one more item arrives, loadMoreComplete re-arms the footer, so the next pass asks
        // again and the count reaches 2.
        adapter.loadMoreComplete();
        bindAll(adapter);
        assertEquals(2, asked[0]);

        // Once loadMoreEnd is called, further passes leave the count at 2.
        adapter.loadMoreEnd();
        bindAll(adapter);
        assertEquals(2, asked[0]);
    }
}
