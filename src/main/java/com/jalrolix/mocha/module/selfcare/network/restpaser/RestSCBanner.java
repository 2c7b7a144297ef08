/*
 * Gson reply for the self-care banners; check the inherited status and errorCode before using
 * getData, which is null when the reply carries no banner list.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.SCBanner;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The banners are read from the "wsResponse" key.
 */
public class RestSCBanner extends AbsResultData implements Serializable {
    @SerializedName("wsResponse")
    private ArrayList<SCBanner> data;

    public ArrayList<SCBanner> getData() {
        return data;
    }
}
