/*
 * Gson reply for the charge history: the events come as one flat list, getData is null when the
 * key is missing, and the inherited fields give the outcome.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.SCPostageDetail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The charged events are read from the "wsResponse" key.
 */
public class RestSCPostageDetail extends AbsResultData implements Serializable {
    @SerializedName("wsResponse")
    private ArrayList<SCPostageDetail> data;

    public ArrayList<SCPostageDetail> getData() {
        return data;
    }
}
