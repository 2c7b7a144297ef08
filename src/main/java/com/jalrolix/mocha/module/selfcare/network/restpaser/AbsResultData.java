package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What every self-care reply carries: the HTTP-like status, the service's own error code ("0"
 * means done) and a message for the user.
 */
public class AbsResultData implements Serializable {
    @SerializedName("status")
    private int status;
    @SerializedName("errorCode")
    private String errorCode;
    @SerializedName("userMsg")
    private String userMsg;

    public int getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getUserMsg() {
        return userMsg;
    }
}
