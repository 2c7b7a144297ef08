/*
 * Single callback that delivers a boolean result.
 */
package app.listener;

public interface OnBooleanResultListener {
    void onResult(boolean b);
}
