package com.jalrolix.mocha.module.news.model;

import java.io.Serializable;

/**
 * An event of the news service handed to NetNewsActivity (extra "KEY_EVENT_DATA").
 */
public class EventModel implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
