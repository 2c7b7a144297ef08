/*
 * Gson reply for the store finder: the inherited status and errorCode report the outcome, and
 * getData lists the stores or is null when the key is missing.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.SCStore;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The stores are read from the "wsResponse" key.
 */
public class RestSCStore extends AbsResultData implements Serializable {
    @SerializedName("wsResponse")
    private ArrayList<SCStore> data;

    public ArrayList<SCStore> getData() {
        return data;
    }
}
