package com.jalrolix.mocha.ui.view.selection;

import java.util.HashSet;

/**
 * What a drag over a list selects. Mode 1 (simple): the rows dragged over are selected, rows the
 * drag leaves again are not. Mode 2 (toggle and undo): the first row flips, the rows dragged over
 * take its new state, and rows the drag leaves again return to the state they had before.
 */
public class SelectionHelper {
    public static final int MODE_SIMPLE = 1;
    public static final int MODE_TOGGLE_AND_UNDO = 2;

    /** The list's selection, as the helper reads and changes it. */
    public interface SelectionCallback {
        boolean isSelected(int index);

        /** Rows {@code start} to {@code end} (both in) become selected or not. */
        void updateSelection(int start, int end, boolean selected, boolean longPress);

        HashSet<Integer> getSelection();
    }

    private final SelectionCallback callback;
    private int mode = MODE_SIMPLE;
    private HashSet<Integer> original = new HashSet<>();
    private boolean firstWasSelected;

    public SelectionHelper(SelectionCallback callback) {
        this.callback = callback;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** A drag starts on row {@code start} (after a long press). */
    void onSelectionStarted(int start) {
        original = new HashSet<>(callback.getSelection());
        firstWasSelected = callback.isSelected(start);
        if (mode == MODE_TOGGLE_AND_UNDO) {
            callback.updateSelection(start, start, !firstWasSelected, true);
        } else {
            callback.updateSelection(start, start, true, true);
        }
    }

    /** The dragged range changed: rows {@code from} to {@code to} (both in) went in or out of it. */
    void onSelectChange(int from, int to, boolean inRange) {
        for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
            boolean selected;
            if (mode == MODE_TOGGLE_AND_UNDO) {
                selected = inRange ? !firstWasSelected : original.contains(i);
            } else {
                selected = inRange;
            }
            if (callback.isSelected(i) != selected) callback.updateSelection(i, i, selected, false);
        }
    }

    void onSelectionFinished(int end) {
        original = new HashSet<>();
    }
}
