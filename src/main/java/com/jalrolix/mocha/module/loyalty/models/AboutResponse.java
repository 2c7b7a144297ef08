/*
 * Holds the links of the about, ranking and policy pages, read through its three getters.
 */
package com.jalrolix.mocha.module.loyalty.models;

/**
 * Links of the three about pages.
 */
public class AboutResponse {
    private String about;
    private String ranking;
    private String policy;

    public String getAbout() {
        return about;
    }

    public String getRanking() {
        return ranking;
    }

    public String getPolicy() {
        return policy;
    }
}
