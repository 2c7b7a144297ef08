/*
 * Holds detached page views for reuse, in one SparseArray per view type, each keyed by the
 * position the view last showed. setViewTypeCount must run before any other call, since it creates
 * the arrays. pollScrapView prefers the view stored for the requested position and otherwise takes
 * the one with the highest key. scrapActiveViews moves views from the activeViews slots into scrap
 * and then trims each heap to at most activeViews.length entries.
 */
package com.jalrolix.mocha.module.keeng.base;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class ViewRecycler {
    private int viewTypeCount;

    private SparseArray<View> defaultScrap;
    private SparseArray<View>[] scrapViews;

    private View[] activeViews = new View[0];
    private int[] activeTypes = new int[0];

    public void setViewTypeCount(int viewTypeCount) {
        // Rejects counts below 1; a count of 3, for example, creates heaps 0 to 2, with heap 0 as
        // defaultScrap.
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        @SuppressWarnings("unchecked")
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        defaultScrap = scrapViews[0];
        this.scrapViews = scrapViews;
    }

    View getScrapView(int position, int viewType) {
        // With one type the viewType argument is ignored; with several, an out-of-range type
        // returns null.
        if (viewTypeCount == 1) {
            return pollScrapView(defaultScrap, position);
        } else if (viewType >= 0 && viewType < scrapViews.length) {
            return pollScrapView(scrapViews[viewType], position);
        }
        return null;
    }

    /**
     * Put a view into the scrap heap.
     *
     * @param scrap    The view to add
     * @param position The view's position within its parent
     * @param type     The view type of the view
     */
    @SuppressLint("NewApi")
    void addScrapView(View scrap, int position, int type) {
        // A view already stored at the same position is replaced; with several types, type must be
        // in range or the array access throws.
        if (viewTypeCount == 1) {
            defaultScrap.put(position, scrap);
        } else {
            scrapViews[type].put(position, scrap);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Drops any accessibility delegate before the view is reused.
            scrap.setAccessibilityDelegate(null);
        }
    }

    /**
     * Move all views remaining in activeViews to scrapViews.
     */
    @SuppressLint("NewApi")
    void scrapActiveViews() {
        final View[] activeViews = this.activeViews;
        final int[] activeTypes = this.activeTypes;
        final boolean multipleScraps = viewTypeCount > 1;

        SparseArray<View> scrapViews = defaultScrap;

        // Walks the slots from the end; each occupied slot is emptied and its type set to -1,
        // whether or not the view is recycled.
        for (int i = activeViews.length - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {
                int whichScrap = activeTypes[i];

                activeViews[i] = null;
                activeTypes[i] = -1;

                // Views of negative type are dropped rather than scrapped.
                if (!shouldRecycleViewType(whichScrap)) {
                    continue;
                }

                if (multipleScraps) {
                    scrapViews = this.scrapViews[whichScrap];
                }
                // The slot index i is used as the position key.
                scrapViews.put(i, victim);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    victim.setAccessibilityDelegate(null);
                }
            }
        }
        trimExcess();
    }

    private void trimExcess() {
        final int count = activeViews.length;
        final int viewTypeCount = this.viewTypeCount;
        final SparseArray<View>[] scrapViews = this.scrapViews;
        for (int i = 0; i < viewTypeCount; i++) {
            final SparseArray<View> scrap = scrapViews[i];

            final int scrapCount = scrap.size();
            // Example: with count 2 and a heap of 5, excess is 3 and slot is 4, so indices 4, 3
            // and 2 are removed, which keeps the two lowest keys; zero or negative excess removes
            // nothing.
            final int excess = scrapCount - count;
            final int slot = scrapCount - 1;
            for (int j = 0; j < excess; j++) {
                scrap.remove(scrap.keyAt(slot - j));
            }
        }
    }

    /**
     * @return A view from the ScrapViews collection. These are unordered.
     */
    static View pollScrapView(SparseArray<View> scrapViews, int position) {
        View result;

        final int length = scrapViews.size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                int key = scrapViews.keyAt(i);
                result = scrapViews.get(key);
                // An exact position match is removed and returned first.
                if (key == position) {
                    scrapViews.remove(key);
                    return result;
                }
            }
            // SparseArray keeps keys sorted, so the fallback is the highest key: with keys 1, 4
            // and 7, position 4 returns key 4's view, while position 5 returns key 7's view.
            result = scrapViews.valueAt(length - 1);
            scrapViews.remove(scrapViews.keyAt(length - 1));
            return result;
        } else {
            return null;
        }
    }

    protected boolean shouldRecycleViewType(int viewType) {
        // Subclasses may override this to keep other types out of scrap.
        return viewType >= 0;
    }
}
