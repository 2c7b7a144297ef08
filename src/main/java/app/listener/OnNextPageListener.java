/*
 * Requests the next page. The public abstract modifiers add nothing, since interface methods
 * already are both.
 */
package app.listener;

public interface OnNextPageListener {
    public abstract void onNextPage();
}
