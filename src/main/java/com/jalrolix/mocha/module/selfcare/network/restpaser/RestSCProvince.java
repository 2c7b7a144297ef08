package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.SCProvince;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The provinces or districts are read from the "wsResponse" key.
 */
public class RestSCProvince extends AbsResultData implements Serializable {
    @SerializedName("wsResponse")
    private ArrayList<SCProvince> data;

    public ArrayList<SCProvince> getData() {
        return data;
    }
}
