/*
 * Base listener type; handleResult takes an untyped result that implementations must cast
 * themselves.
 */
package com.jalrolix.mocha.module.search.listener;

public interface SearchListener {

    void handleResult(Object obj);
}
