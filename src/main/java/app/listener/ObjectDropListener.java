/*
 * Reports an untyped item dropped into an int slot.
 */
package app.listener;

public interface ObjectDropListener {
    void onObjectDropped(Object item, int slot);
}
