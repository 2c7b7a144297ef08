/*
 * Gson wrapper that reads its payload from the data key as an UpointInfo, unlike the wsResponse
 * wrappers in this package, and a message from the desc key. Either field stays null when its key
 * is missing.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.u_point.model.UpointInfo;

import java.io.Serializable;

public class RestSCUpoint extends AbsResultData implements Serializable{

    @SerializedName("data")
    private UpointInfo data;

    @SerializedName("desc")
    private String desc;

    public UpointInfo getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public void setData(UpointInfo data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
