/*
 * A search result section wrapping the history list; getCount gives 1 when the list has any entry,
 * however many, and 0 otherwise.
 */
package com.jalrolix.mocha.module.search.model;

import c.g.b.menu.ListUtils;

import java.util.ArrayList;

public class SearchHistoryItems extends SearchResultBase  {
    private ArrayList<SearchHistory> histories;

    public void setHistories(ArrayList<SearchHistory> histories) {
        this.histories = histories;
    }

    public ArrayList<SearchHistory> getHistories() {
        return histories;
    }

    @Override
    public int getCount() {
         return ListUtils.isNotEmpty(histories) ? 1 : 0;
    }
}
