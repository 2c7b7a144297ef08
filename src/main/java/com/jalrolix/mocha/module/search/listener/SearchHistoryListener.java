/*
 * Extends SearchListener with callbacks for picking or removing one SearchHistory entry and for
 * clearing all of them.
 */
package com.jalrolix.mocha.module.search.listener;

import com.jalrolix.mocha.module.search.model.SearchHistory;

public interface SearchHistoryListener extends SearchListener {
    void onHistorySelected(SearchHistory history);

    void onHistoryRemoved(SearchHistory history);

    void onHistoryCleared();
}
