package com.jalrolix.mocha.ui.dialog;

/**
 * Receives a dialog's result. Cancel paths in this package pass null.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
