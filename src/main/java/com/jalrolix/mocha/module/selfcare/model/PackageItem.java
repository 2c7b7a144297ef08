package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A package of the My Viettel screen: one the account holds (the action cancels it) or one on offer
 * (the action buys it). The confirm texts are the server's, shown before the action is sent.
 */
public class PackageItem implements Serializable {
    @SerializedName("code")
    private String packageCode;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("price")
    private String price;
    @SerializedName("actionType")
    private String actionType;
    @SerializedName("confirmMessage")
    private String confirmMessage;
    @SerializedName("confirmLabel")
    private String confirmLabel;

    public String getPackageCode() {
        return packageCode;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getActionType() {
        return actionType;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public String getConfirmLabel() {
        return confirmLabel;
    }
}
