/*
 * Serializable holder for a list of OfficialPage entries; the list is null until setEntries stores
 * one.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EntryList implements Serializable {

    private ArrayList<OfficialPage> entries;

    public ArrayList<OfficialPage> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<OfficialPage> entries) {
        this.entries = entries;
    }
}
