/*
 * Gson fills the inherited status, errorCode and userMsg and the offer list from one reply.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.SCAirTimeInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The airtime offers are read from the "wsResponse" key.
 */
public class RestAirTimeInfo extends AbsResultData implements Serializable {
    @SerializedName("wsResponse")
    private ArrayList<SCAirTimeInfo> data;

    /**
     * Returns null when the reply has no such key.
     */
    public ArrayList<SCAirTimeInfo> getData() {
        return data;
    }
}
