package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A data package or a service: its code (sent back to register or cancel it), names, texts and
 * pictures.
 */
public class SCPackage implements Serializable {
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    @SerializedName("shortDes")
    private String shortDes;
    @SerializedName("fullDes")
    private String fullDes;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("imgDesUrl")
    private String imgDesUrl;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getShortDes() {
        return shortDes;
    }

    public String getFullDes() {
        return fullDes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgDesUrl() {
        return imgDesUrl;
    }
}
