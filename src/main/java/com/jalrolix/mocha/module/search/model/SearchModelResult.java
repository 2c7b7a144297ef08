/*
 * A search result section for SearchModel entries, kept as a separate recent list and a regular
 * list.
 */
package com.jalrolix.mocha.module.search.model;

import c.g.b.menu.ListUtils;

import com.jalrolix.mocha.module.keeng.model.SearchModel;

import java.util.ArrayList;

public class SearchModelResult extends SearchResultBase {

    private ArrayList<SearchModel> recentModels;
    private ArrayList<SearchModel> models;

    public void setRecentModels(ArrayList<SearchModel> recentModels) {
        this.recentModels = recentModels;
    }

    public void setModels(ArrayList<SearchModel> models) {
        this.models = models;
    }

    public ArrayList<SearchModel> getModels() {
        return models;
    }

    @Override
    public int getCount() {
        // Both lists share one section, so the count is 1 if either has entries: an empty recent
        // list and 4 models give 1. It is 0 only when both are empty.
        return ListUtils.isNotEmpty(recentModels) || ListUtils.isNotEmpty(models) ? 1 : 0;
    }

    public ArrayList<SearchModel> getRecentModels() {
        return recentModels;
    }
}
