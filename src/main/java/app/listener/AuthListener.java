/*
 * Single callback that signals authentication is required, with no arguments.
 */
package app.listener;

public interface AuthListener {
    void onAuthRequired();
}
