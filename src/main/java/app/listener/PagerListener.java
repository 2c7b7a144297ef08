/*
 * Pager callbacks for a new page count and the current page index.
 */
package app.listener;

public interface PagerListener {
    void onSizeChanged(int pageCount);
    void onPageChanged(int pageIndex);
}
