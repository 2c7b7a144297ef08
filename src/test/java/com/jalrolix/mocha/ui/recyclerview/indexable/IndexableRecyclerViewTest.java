/*
 * Tests a RecyclerView with a letter index bar along its right edge. A tap on the bar scrolls to
 * the section under the finger; a tap beside the bar, or any tap while the index is hidden,
 * changes nothing. A stub adapter that is also a SectionIndexer supplies 30 rows of fixed height
 * in three sections. The list is measured and laid out by hand at 200 by 90 pixels, and after each
 * tap a fresh layout pass reports the first visible row.
 */
package com.jalrolix.mocha.ui.recyclerview.indexable;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IndexableRecyclerViewTest {

    /** 30 rows of 10 px in three sections: A from 0, B from 10, C from 20. */
    private static class Letters extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
        /**
         * A fixed height of 10 pixels means the 90 pixel list shows exactly nine rows, so scroll
         * positions are exact.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 30;
        }

        @Override
        public Object[] getSections() {
            return new Object[]{"A", "B", "C"};
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Section 1 maps to position 10; getSectionForPosition below is the inverse, so
            // position 15 maps to section 1.
            return sectionIndex * 10;
        }

        @Override
        public int getSectionForPosition(int position) {
            return position / 10;
        }
    }

    /**
     * The same Letters object serves as the row adapter and as the index source. The list is laid
     * out before it is returned so the bar has bounds for touches to hit.
     */
    private static IndexableRecyclerView laidOutList() {
        IndexableRecyclerView list = new IndexableRecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager manager = new LinearLayoutManager(RuntimeEnvironment.getApplication());
        list.setLayoutManager(manager);
        Letters adapter = new Letters();
        list.setAdapter(adapter);
        list.setIndexAdapter(adapter);
        layout(list);
        return list;
    }

    /**
     * EXACTLY specs fix the size whatever the content is. Laying out at the origin makes touch
     * coordinates local to the view.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 90);
    }

    /**
     * A down and an up at the same point 10 ms apart form a tap; both events are recycled after
     * dispatch because obtain takes them from a shared pool.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /**
     * A scroll to a position is applied on the next layout pass, so layout runs again before the
     * first visible row is read.
     */
    private static int firstShown(IndexableRecyclerView list) {
        layout(list);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void touchingALetterOfTheIndexScrollsToItsSection() {
        IndexableRecyclerView list = laidOutList();
        touch(list, 195, 75); // lowest third of the bar: "C"
        // y 75 lies in the 60 to 90 third, which is section 2, and getPositionForSection(2) is 20.
        // Rows 20 to 28 fill the nine visible slots, so the list can put row 20 at the top.
        assertEquals(20, firstShown(list));
        touch(list, 195, 40); // middle third: "B"
        // y 40 lies in the 30 to 60 third, which is section 1, at position 10; scrolling back up
        // works as well.
        assertEquals(10, firstShown(list));
    }

    @Test
    public void aHiddenIndexOrATouchBesideItLeavesTheListWhereItIs() {
        IndexableRecyclerView list = laidOutList();
        // x 50 is far from the right edge, so this tap does not reach the bar even at the height
        // that means C.
        touch(list, 50, 75);
        assertEquals(0, firstShown(list));
        list.setHideFastScroll(true);
        // The same point that scrolled to C in the other test now leaves the list at row 0.
        touch(list, 195, 75);
        assertEquals(0, firstShown(list));
    }
}
