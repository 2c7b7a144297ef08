/*
 * Selection and update callbacks for an untyped item at an index.
 */
package app.listener;

/** Indexed object callback. */
public interface ObjectIndexListener {
    void onObjectSelected(Object item, int index);

    void onObjectUpdated(Object item, int index);
}
