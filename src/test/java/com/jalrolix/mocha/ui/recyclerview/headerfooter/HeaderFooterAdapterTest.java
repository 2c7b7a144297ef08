/*
 * Tests a wrapper that places header and footer views around an inner adapter's rows, and a grid
 * span lookup that makes those extra rows fill a whole grid row. A stub inner adapter supplies
 * three rows of one fixed view type, so the wrapper's position arithmetic can be read from the
 * assertions.
 */
package com.jalrolix.mocha.ui.recyclerview.headerfooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeaderFooterAdapterTest {

    /**
     * Stub inner adapter; every row reports view type 7, so a wrapper position that returns 7 is
     * known to be an inner row.
     */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count = 3;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemViewType(int position) {
            return 7;
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    @Test
    public void headerAndFooterWrapTheRowsAndTakeAWholeGridRow() {
        Rows rows = new Rows();
        HeaderFooterAdapter adapter = new HeaderFooterAdapter(rows);
        // With nothing added, the wrapper count equals the inner count of 3.
        assertEquals(3, adapter.getItemCount());

        adapter.addHeaderView(new View(RuntimeEnvironment.getApplication()));
        adapter.addHeaderView(new View(RuntimeEnvironment.getApplication()));
        adapter.addFooterView(new View(RuntimeEnvironment.getApplication()));

        // The test expects 5 after two addHeaderView calls and one footer: position 0 is a header,
        // positions 1 to 3 are the inner rows, and position 4 is the footer, so only one header
        // position is counted.
        assertEquals(5, adapter.getItemCount());
        assertTrue(adapter.isHeader(0));
        assertEquals(7, adapter.getItemViewType(1));
        assertTrue(adapter.isFooter(4));
        assertFalse(adapter.isFooter(3));
        // With a span count of 2, header and footer positions get span 2 while an inner row such
        // as position 2 gets span 1.
        HeaderFooterSpanLookup lookup = new HeaderFooterSpanLookup(adapter, 2);
        assertEquals(2, lookup.getSpanSize(0));
        assertEquals(1, lookup.getSpanSize(2));
        assertEquals(2, lookup.getSpanSize(4));
    }
}
