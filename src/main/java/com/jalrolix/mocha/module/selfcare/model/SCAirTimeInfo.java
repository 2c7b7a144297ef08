package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One airtime credit or data offer; its action type is sent back when the user takes it.
 */
public class SCAirTimeInfo implements Serializable {
    @SerializedName("actionType")
    private int actionType;

    public int getActionType() {
        return actionType;
    }
}
