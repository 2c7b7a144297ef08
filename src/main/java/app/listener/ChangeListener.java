/*
 * Three callbacks with no arguments, for a creation, a destruction and a change.
 */
package app.listener;

public interface ChangeListener {
    void onCreated();
    void onDestroyed();
    void onChange();
}
