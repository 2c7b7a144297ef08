/*
 * A serializable suggestion made of a keyword, a label and a count. There are no setters, so the
 * no-argument constructor leaves the keyword and label null and the count 0 for good.
 */
package com.jalrolix.mocha.module.search.model;

import java.io.Serializable;

public class SearchSuggestion implements Serializable {
    private String keyword;
    private String label;
    private int count;

    public SearchSuggestion() {
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public String getKeyword() {
        return keyword;
    }

    public SearchSuggestion(String keyword, String label, int count) {
        this.keyword = keyword;
        this.label = label;
        this.count = count;
    }
}
