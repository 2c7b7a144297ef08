/*
 * Gson wrapper that maps the wsResponse object to a SubMainInfo, which holds the avatar, language,
 * id, type and name fields.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RestSCSubMainInfo extends AbsResultData implements Serializable{

    @SerializedName("wsResponse")
    private SubMainInfo data;

    public SubMainInfo getData() {
        return data;
    }

    public void setData(SubMainInfo data) {
        this.data = data;
    }
}
