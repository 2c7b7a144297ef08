/*
 * Drives SelectionHelper through drag gestures against a callback backed by a plain set of row
 * indexes, then checks which rows end up selected. The helper reads and writes the selection only
 * through that callback, so the set is the whole selection state the assertions see.
 */
package com.jalrolix.mocha.ui.view.selection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectionHelperTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts from an empty set.
     */
    private final HashSet<Integer> selected = new HashSet<>();

    private SelectionHelper helper(int mode) {
        SelectionHelper helper = new SelectionHelper(new SelectionHelper.SelectionCallback() {
            @Override
            public boolean isSelected(int index) {
                return selected.contains(index);
            }

            @Override
            public void updateSelection(int start, int end, boolean isSelected, boolean longPress) {
                // The range is inclusive on both ends; when start is above end nothing changes.
                for (int i = start; i <= end; i++) {
                    if (isSelected) selected.add(i);
                    else selected.remove(i);
                }
            }

            @Override
            public HashSet<Integer> getSelection() {
                return selected;
            }
        });
        helper.setMode(mode);
        return helper;
    }

    @Test
    public void toggleAndUndoGivesRowsLeftByTheDragTheirOldState() {
        selected.addAll(Arrays.asList(3, 5));
        SelectionHelper helper = helper(SelectionHelper.MODE_TOGGLE_AND_UNDO);

        helper.onSelectionStarted(2);
        helper.onSelectChange(3, 5, true);
        assertEquals(new HashSet<>(Arrays.asList(2, 3, 4, 5)), selected);

        // Undoing 4..5 gives those rows their state from before the drag: 4 was unselected and
        // drops out, 5 was selected and stays.
        helper.onSelectChange(4, 5, false);
        helper.onSelectionFinished(3);
        assertEquals(new HashSet<>(Arrays.asList(2, 3, 5)), selected);
    }

    @Test
    public void dragFromASelectedRowUnselectsTheRange() {
        selected.addAll(Arrays.asList(1, 2, 3));
        SelectionHelper helper = helper(SelectionHelper.MODE_TOGGLE_AND_UNDO);

        // Starting on selected row 1 makes the drag unselect, so rows 1 and 2 go while row 3,
        // outside the drag, stays.
        helper.onSelectionStarted(1);
        helper.onSelectChange(2, 2, true);

        assertEquals(new HashSet<>(Arrays.asList(3)), selected);
    }
}
