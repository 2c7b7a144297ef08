package com.jalrolix.mocha.module.selfcare.model;

import java.util.ArrayList;

/**
 * The extra-data packages on offer. hasDataPackages tells whether the account already holds a data
 * package, which picks the section's title (more data, or a first package).
 */
public class DataPlusSection {
    private ArrayList<PackageItem> items;
    private boolean hasDataPackages;

    public ArrayList<PackageItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PackageItem> items) {
        this.items = items;
    }

    public boolean hasDataPackages() {
        return hasDataPackages;
    }

    public void setHasDataPackages(boolean hasDataPackages) {
        this.hasDataPackages = hasDataPackages;
    }
}
