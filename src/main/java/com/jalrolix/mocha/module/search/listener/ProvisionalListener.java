/*
 * Extends SearchListener with callbacks for choosing a SearchLabel or an untyped item, showing
 * more, and clearing the search.
 */
package com.jalrolix.mocha.module.search.listener;

import com.jalrolix.mocha.module.search.model.SearchLabel;

public interface ProvisionalListener extends SearchListener {
    void onLabelSelected(SearchLabel label);

    void onItemSelected(Object item);

    void onShowMore();

    void onClearSearch();
}
