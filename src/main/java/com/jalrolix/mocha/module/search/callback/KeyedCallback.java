/*
 * Extends CompletionListener with a method that receives a typed response paired with the key it
 * answers.
 */
package com.jalrolix.mocha.module.search.callback;

import api.request.CompletionListener;

public interface KeyedCallback<T> extends CompletionListener {
    void onKeyedResult(String key, T response) throws Exception;

}
