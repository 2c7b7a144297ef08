package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A showroom: where it is, when it opens, its phone, and its distance from the user when the
 * server knows it.
 */
public class SCStore implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("addr")
    private String addr;
    @SerializedName("openTime")
    private String openTime;
    @SerializedName("isdn")
    private String isdn;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("distance")
    private Double distance;

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getIsdn() {
        return isdn;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Double getDistance() {
        return distance;
    }
}
