/*
 * Pairs an amount of points with the date they expire.
 */
package com.jalrolix.mocha.module.loyalty.models;

/**
 * Points that expire on one date.
 */
public class ListPoints {
    private Double pointValue;
    private String pointExpireDate;

    public Double getPointValue() {
        return pointValue;
    }

    public String getPointExpireDate() {
        return pointExpireDate;
    }
}
