/*
 * One Gson reply for the account balances: the inherited status and errorCode tell whether it
 * worked, and getData returns the groups, or null without the key.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.selfcare.model.SCAccountDataInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The balance groups are read from the "wsResponse" key.
 */
public class RestSCAccountData extends AbsResultData implements Serializable {
    @SerializedName("wsResponse")
    private ArrayList<SCAccountDataInfo> data;

    public ArrayList<SCAccountDataInfo> getData() {
        return data;
    }
}
