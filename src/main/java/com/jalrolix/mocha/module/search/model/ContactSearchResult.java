/*
 * A serializable record of one contact search: the untyped result rows, the searched key, the
 * previous key and a search time, all filled through setters. Only result and keySearch can be
 * read back; oldKeySearch and timeSearch show up only in toString.
 */
package com.jalrolix.mocha.module.search.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactSearchResult implements Serializable {
    private ArrayList<Object> result;
    private String keySearch;
    private String oldKeySearch;
    private long timeSearch;

    public void setResult(ArrayList<Object> result) {
        this.result = result;
    }

    public ArrayList<Object> getResult() {
        return result;
    }

    @Override
    public String toString() {
        // The label reads ResultSearchContact rather than the class name, so log lines show that
        // text.
        return "ResultSearchContact{" +
                "result=" + result +
                ", keySearch='" + keySearch + '\'' +
                ", oldKeySearch='" + oldKeySearch + '\'' +
                ", timeSearch=" + timeSearch +
                '}';
    }

    public String getKeySearch() {
        return keySearch;
    }

    public void setOldKeySearch(String oldKeySearch) {
        this.oldKeySearch = oldKeySearch;
    }

    public void setKeySearch(String keySearch) {
        this.keySearch = keySearch;
    }

    public void setTimeSearch(long timeSearch) {
        this.timeSearch = timeSearch;
    }
}
