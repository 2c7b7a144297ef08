/*
 * Single completion callback. FeedItemListener.LoadAllCallback declares the same method name.
 */
package app.listener;

public interface LoadAllDoneListener {
    void onLoadAllDone();
}
