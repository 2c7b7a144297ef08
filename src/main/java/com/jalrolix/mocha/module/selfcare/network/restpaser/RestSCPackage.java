package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The packages or services are read from the "wsResponse" key.
 */
public class RestSCPackage extends AbsResultData implements Serializable {
    @SerializedName("wsResponse")
    private ArrayList<SCPackage> data;

    public ArrayList<SCPackage> getData() {
        return data;
    }
}
