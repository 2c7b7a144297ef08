/*
 * Focus, join and kick callbacks for an untyped item at a position.
 */
package app.listener;

public interface ObjectFocusListener {
    void onObjectFocused(Object item, int position);
    void onObjectJoined(Object item, int position);
    void onObjectKicked(Object item, int position);
}
