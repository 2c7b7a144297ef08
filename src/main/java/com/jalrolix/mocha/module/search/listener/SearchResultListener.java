/*
 * A standalone listener, not a SearchListener, that receives the results for a key or a notice
 * that the search was cleared.
 */
package com.jalrolix.mocha.module.search.listener;

import java.util.ArrayList;

public interface SearchResultListener {
    void onResultsReady(String key, ArrayList<Object> results);

    void onSearchCleared();
}
