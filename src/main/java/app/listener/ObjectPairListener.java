/*
 * Loaded and queued callbacks. The second passes an int score instead of a position.
 */
package app.listener;

public interface ObjectPairListener {
    void onObjectLoaded(Object item, int position);
    void onObjectQueued(Object item, int score);
}
