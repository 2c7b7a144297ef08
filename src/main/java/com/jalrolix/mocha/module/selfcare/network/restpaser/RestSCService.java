/*
 * Gson wrapper that maps the wsResponse array to a list of SCServiceGroup entries, each with its
 * own list of packages. The list is null when wsResponse is absent.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.SCServiceGroup;

import java.io.Serializable;
import java.util.ArrayList;

public class RestSCService extends AbsResultData implements Serializable{

    @SerializedName("wsResponse")
    private ArrayList<SCServiceGroup> data;

    public ArrayList<SCServiceGroup> getData() {
        return data;
    }

    public void setData(ArrayList<SCServiceGroup> data) {
        this.data = data;
    }
}
