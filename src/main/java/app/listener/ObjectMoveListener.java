/*
 * Move and open callbacks for an untyped item at a position.
 */
package app.listener;

public interface ObjectMoveListener {
    void onObjectMoved(Object item, int position);
    void onObjectOpened(Object item, int position);
}
