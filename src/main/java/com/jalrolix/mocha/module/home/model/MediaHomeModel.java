/*
 * Defines a home row fixed at type 32 that carries an icon URL, a label and a rating. This class
 * declares no setters for them, so they start as null, null and 0.0.
 */
package com.jalrolix.mocha.module.home.model;

//MediaHomeModel.java
public class MediaHomeModel extends TabHomeModel {
    private String iconUrl;
    private String label;
    private double rating;

    public MediaHomeModel() {
        setType(32);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLabel() {
        return label;
    }

    public double getRating() {
        return rating;
    }

}
