package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The account at the top of the My Viettel screen: the server gives its balance and the data
 * packages it holds; the number, name and Viettel flag are set from the signed-in account.
 */
public class AccountInfo implements Serializable {
    @SerializedName("balance")
    private String balance;
    @SerializedName("dataPackages")
    private ArrayList<PackageItem> dataPackages;
    private boolean viettel;
    private String phoneNumber;
    private String displayName;

    public String getBalance() {
        return balance;
    }

    public ArrayList<PackageItem> getDataPackages() {
        return dataPackages;
    }

    public boolean isViettel() {
        return viettel;
    }

    public void setViettel(boolean viettel) {
        this.viettel = viettel;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
