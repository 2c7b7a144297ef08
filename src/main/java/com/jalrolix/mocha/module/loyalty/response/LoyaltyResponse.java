/*
 * Gson envelope for loyalty replies: a numeric code, a message and typed data. Fields missing from
 * the JSON stay 0 or null.
 */
package com.jalrolix.mocha.module.loyalty.response;

import com.google.gson.annotations.SerializedName;

public class LoyaltyResponse<R> {
    @SerializedName("message")
    String message;
    @SerializedName("code")
    int code;

    @SerializedName("data")
    private R data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public R getData() {
        return data;
    }
}
