package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One charged event (a call, an SMS, a data session or a service). For data the duration field
 * carries the volume in MB. The icon is chosen by the screen from the kind of list.
 */
public class SCPostageDetail implements Serializable {
    @SerializedName("isdn")
    private String isdn;
    @SerializedName("value")
    private double value;
    @SerializedName("duration")
    private double duration;
    @SerializedName("start_time")
    private long start_time;
    private int icon;

    public String getIsdn() {
        return isdn;
    }

    public double getValue() {
        return value;
    }

    public double getDuration() {
        return duration;
    }

    public long getStart_time() {
        return start_time;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
