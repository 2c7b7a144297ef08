package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tile of the package lists that leads elsewhere in the app.
 */
public class SCDeeplink implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("imagineUrl")
    private String imagineUrl;

    public String getName() {
        return name;
    }

    public String getImagineUrl() {
        return imagineUrl;
    }
}
