/*
 * Defines a one-method callback that delivers a single result of type T; SearchDialog uses it with
 * String for its search button.
 */
package com.jalrolix.mocha.ui.dialog;

public interface ResultCallback2<T> {
    void onResult(T item);
}
