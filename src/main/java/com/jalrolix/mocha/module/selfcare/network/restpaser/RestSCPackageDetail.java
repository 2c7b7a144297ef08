package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;

import java.io.Serializable;

/**
 * The package or service detail is read from the "wsResponse" key.
 */
public class RestSCPackageDetail extends AbsResultData implements Serializable {
    @SerializedName("wsResponse")
    private SCPackage data;

    public SCPackage getData() {
        return data;
    }
}
