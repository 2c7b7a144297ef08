/*
 * Naming and removal callbacks for an untyped item at a position.
 */
package app.listener;

public interface ObjectNameListener {
    void onObjectNamed(Object item, int position);
    void onObjectRemoved(Object item, int position);
}
