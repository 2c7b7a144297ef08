package com.jalrolix.mocha.module.topup.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A captcha for the card top-up: the image to show and the id the answer is sent back with.
 */
public class CaptchaResponse implements Serializable {
    @SerializedName("captchaId")
    private String captchaId;
    @SerializedName("imageUrl")
    private String imageUrl;

    public String getCaptchaId() {
        return captchaId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
