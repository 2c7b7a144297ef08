/*
 * Holds a user's point profile for the transfer screens. Gson fills it from JSON keys, and the
 * object travels between the activity and fragments as a Serializable extra. amount has no JSON
 * key and is set locally before confirmation, and status is reused there to carry the note.
 * getUpoint turns a null or empty balance into "0", so screens that parse it with
 * Double.parseDouble get a number.
 */
package com.jalrolix.mocha.module.u_point.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpointInfo implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("upoint")
    private String upoint;
    @SerializedName("expDate")
    private String expDate;
    @SerializedName("msisdn")
    private String msisdn;
    /**
     * The JSON key is lavatar, not avatar, and the chat fragment treats a value of "0" as no
     * avatar.
     */
    @SerializedName("lavatar")
    private String avatar;
    @SerializedName("status")
    private String status;
    private String amount;

    public String getExpDate() {
        return expDate;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getName() {
        return name;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpoint() {
        // TextUtils.isEmpty covers both null and "", and either one reads as "0".
        if (TextUtils.isEmpty(upoint)) {
            return "0";
        } else {
            return upoint;
        }
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setUpoint(String upoint) {
        this.upoint = upoint;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNote(String note){}

    public void setReason(String reason){}
}
