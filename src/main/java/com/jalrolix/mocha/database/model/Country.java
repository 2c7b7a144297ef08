package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A country of the country picker: its region code ("VN") and the name shown, "Name (+code)".
 */
public class Country implements Serializable {
    private String regionCode;
    private String displayName;
    private boolean selected;

    public Country(String regionCode, String displayName) {
        this.regionCode = regionCode;
        this.displayName = displayName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
