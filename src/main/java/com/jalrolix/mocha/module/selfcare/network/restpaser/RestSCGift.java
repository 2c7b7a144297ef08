/*
 * Gson reply for the gifts: the inherited status and errorCode report the outcome, and getData
 * gives the list or null when the key is missing.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.Gift;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The gifts are read from the "wsResponse" key.
 */
public class RestSCGift extends AbsResultData implements Serializable {
    @SerializedName("wsResponse")
    private ArrayList<Gift> data;

    public ArrayList<Gift> getData() {
        return data;
    }
}
