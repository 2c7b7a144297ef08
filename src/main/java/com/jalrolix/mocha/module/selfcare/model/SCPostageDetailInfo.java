package com.jalrolix.mocha.module.selfcare.model;

import java.util.ArrayList;

/**
 * A section of the charge history: one day's title and its events.
 */
public class SCPostageDetailInfo {
    private String title;
    private final ArrayList<SCPostageDetail> data = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<SCPostageDetail> getData() {
        return data;
    }
}
