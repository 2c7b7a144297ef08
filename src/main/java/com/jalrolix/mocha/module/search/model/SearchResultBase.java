/*
 * A serializable base for search result sections; each subclass's getCount returns 0, 1 or 2
 * depending on how many of its lists hold entries.
 */
package com.jalrolix.mocha.module.search.model;

import java.io.Serializable;

public abstract class SearchResultBase implements Serializable {

    public abstract int getCount();

}
