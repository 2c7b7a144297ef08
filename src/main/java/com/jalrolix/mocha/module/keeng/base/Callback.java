/*
 * Single-method callback; BaseKeengListFragment passes itself as one to attachLoadMore.
 */
package com.jalrolix.mocha.module.keeng.base;

public interface Callback {
    void execute();
}
