/*
 * Callbacks for binding, removing and hiding an untyped item at a position.
 */
package app.listener;

public interface ObjectActionListener {
    void onObjectBind(Object item, int position);
    void onObjectRemove(Object item, int position);
    void onObjectHide(Object item, int position);
}
