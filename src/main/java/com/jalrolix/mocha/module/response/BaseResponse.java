/*
 * Holds the "error" object that Gson reads from a server reply; every response type here extends
 * it and adds its own "data" field.
 */
package com.jalrolix.mocha.module.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.module.content.model.ErrorInfo;

public class BaseResponse {
    @Expose
    @SerializedName("error")
    private ErrorInfo error;

    public ErrorInfo getError() {
        return error;
    }
}
