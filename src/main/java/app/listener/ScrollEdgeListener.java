/*
 * Callbacks for reaching the top or bottom edge of scrolling content.
 */
package app.listener;

public interface ScrollEdgeListener {
    void onScrollTop();
    void onScrollBottom();
}
