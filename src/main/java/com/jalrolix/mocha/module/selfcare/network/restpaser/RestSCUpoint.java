package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.SCUpoint;

import java.io.Serializable;

/**
 * Unlike the other wrappers here, the payload comes from "data". The "desc" text is kept alongside
 * it.
 */
public class RestSCUpoint extends AbsResultData implements Serializable{

    @SerializedName("data")
    private SCUpoint data;

    @SerializedName("desc")
    private String desc;

    public SCUpoint getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public void setData(SCUpoint data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
