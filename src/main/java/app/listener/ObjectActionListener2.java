/*
 * Single untyped item action with an int details value.
 */
package app.listener;

public interface ObjectActionListener2 {
    void onObjectAction(Object item, int details);
}
