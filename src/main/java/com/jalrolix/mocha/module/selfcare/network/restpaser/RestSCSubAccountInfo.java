/*
 * Gson wrapper that maps the wsResponse object to a SubAccountInfo from the same package, or
 * leaves it null when the key is absent.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RestSCSubAccountInfo extends AbsResultData implements Serializable{

    @SerializedName("wsResponse")
    private SubAccountInfo data;

    public SubAccountInfo getData() {
        return data;
    }

    public void setData(SubAccountInfo data) {
        this.data = data;
    }
}
