/*
 * Single callback with no arguments, signalling a pause.
 */
package app.listener;

public interface PauseListener {
    void onPaused();
}
