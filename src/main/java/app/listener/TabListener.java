/*
 * Callbacks with no arguments, for a tab being selected, reselected or unselected.
 */
package app.listener;

public interface TabListener {
    void onTabSelected();
    void onTabReselected();
    void onTabUnselected();
}
