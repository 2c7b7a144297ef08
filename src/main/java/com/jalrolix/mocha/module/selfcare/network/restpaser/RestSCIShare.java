/*
 * Gson wrapper that maps the wsResponse object of a response to a single SCTransaction, which
 * stays null when the key is missing.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.SCTransaction;

import java.io.Serializable;

public class RestSCIShare extends AbsResultData implements Serializable{

    @SerializedName("wsResponse")
    private SCTransaction data;

    public SCTransaction getData() {
        return data;
    }

    public void setData(SCTransaction data) {
        this.data = data;
    }
}
