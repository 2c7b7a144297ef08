package com.jalrolix.mocha.module.saving.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What the user saved over a date range, in total and by kind (SMS, calls, data), as the server
 * formats it.
 */
public class SavingStatistics implements Serializable {
    @SerializedName("rangeDate")
    private String rangeDate;
    @SerializedName("totalSaving")
    private String totalSaving;
    @SerializedName("smsOutSaving")
    private String smsOutSaving;
    @SerializedName("callOutSaving")
    private String callOutSaving;
    @SerializedName("dataSaving")
    private String dataSaving;

    public String getRangeDate() {
        return rangeDate;
    }

    public String getTotalSaving() {
        return totalSaving;
    }

    public String getSmsOutSaving() {
        return smsOutSaving;
    }

    public String getCallOutSaving() {
        return callOutSaving;
    }

    public String getDataSaving() {
        return dataSaving;
    }
}
