package app.listener;

/** Generic boolean toggle callback. */
public interface OnToggleListener {
    /**
     * The toggled state is delivered together with an int position.
     */
    void onToggle(boolean enabled, int position);
}
