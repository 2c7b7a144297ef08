/*
 * Single callback that delivers an int change, named as a delta.
 */
package app.listener;

public interface IntChangeListener {
    void onIntChanged(int delta);
}
