/*
 * Data state callbacks. onDataStateChanged carries an emptiness flag and an int error value.
 */
package app.listener;

public interface DataStateListener {
    void onDataReady();
    void onDataStateChanged(boolean isEmpty, int error);
    void onDataEmpty();
}
