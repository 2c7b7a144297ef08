/*
 * Gson wrapper that maps the wsResponse array of a response to a list of DataPlus options. The
 * list is null when the key is absent, and setData replaces it whole.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.DataPlus;

import java.io.Serializable;
import java.util.ArrayList;

public class RestSCDataPlus extends AbsResultData implements Serializable{

    @SerializedName("wsResponse")
    private ArrayList<DataPlus> data;

    public ArrayList<DataPlus> getData() {
        return data;
    }

    public void setData(ArrayList<DataPlus> data) {
        this.data = data;
    }
}
