/*
 * Extends SearchListener with callbacks for choosing a SearchModel, asking for more results and
 * reporting that nothing was found.
 */
package com.jalrolix.mocha.module.search.listener;

import com.jalrolix.mocha.module.keeng.model.SearchModel;

public interface KeengSearchListener extends SearchListener {
    void onModelSelected(SearchModel model);

    void onLoadMore();

    void onNoResult();
}
