/*
 * Gson fills the subscriber's name and balances from a reply; unlike the other replies it has no
 * status or error code of its own.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;

/**
 * The subscriber's balances: main account, promotion account, data package and data volume.
 */
public class SubAccountInfo {
    @SerializedName("name")
    private String name;
    /**
     * A boxed Double, so a missing or null main balance stays null; unboxing it without a check
     * throws.
     */
    @SerializedName("mainAcc")
    private Double mainAcc;
    @SerializedName("proAcc")
    private String proAcc;
    @SerializedName("dataPkgName")
    private String dataPkgName;
    @SerializedName("dataVolume")
    private String dataVolume;

    public String getName() {
        return name;
    }

    public Double getMainAcc() {
        return mainAcc;
    }

    public String getProAcc() {
        return proAcc;
    }

    public String getDataPkgName() {
        return dataPkgName;
    }

    public String getDataVolume() {
        return dataVolume;
    }
}
