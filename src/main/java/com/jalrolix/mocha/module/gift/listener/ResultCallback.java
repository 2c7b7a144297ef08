/*
 * Single-method callback that hands one result of type T to the caller.
 */
package com.jalrolix.mocha.module.gift.listener;

public interface ResultCallback<T> {
    void onResult(T gift);
}
