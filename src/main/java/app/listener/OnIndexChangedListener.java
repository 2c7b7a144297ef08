/*
 * Single callback that delivers a new int index.
 */
package app.listener;

public interface OnIndexChangedListener {
    void onIndexChanged(int i);
}
