package com.jalrolix.mocha.module.loyalty.models;

import java.util.List;

/**
 * A labelled row of gifts on the loyalty home.
 */
public class HomeGiftGroup {
    private String label;
    private List<HomeGift> content;

    public String getLabel() {
        return label;
    }

    public List<HomeGift> getContent() {
        return content;
    }
}
