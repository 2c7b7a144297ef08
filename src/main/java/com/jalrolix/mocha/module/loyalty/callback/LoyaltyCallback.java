/*
 * Receives one asynchronous outcome: the parsed value, or the failure.
 */
package com.jalrolix.mocha.module.loyalty.callback;

public interface LoyaltyCallback<T> {
    void onSuccess(T response);
    void onError(Throwable throwable);
}
