package com.jalrolix.mocha.module.content.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "error" object of a news response: its code and message. Absent (null) when the call went
 * through.
 */
public class ErrorInfo {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
}
