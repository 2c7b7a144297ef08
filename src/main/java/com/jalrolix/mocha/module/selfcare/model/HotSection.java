package com.jalrolix.mocha.module.selfcare.model;

import java.util.ArrayList;

/**
 * The "hot" packages on offer, shown as one section of the My Viettel list.
 */
public class HotSection {
    private ArrayList<PackageItem> items;

    public ArrayList<PackageItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PackageItem> items) {
        this.items = items;
    }
}
