package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A self-care banner: its image and where a tap leads (an app deep link, else a web link).
 */
public class SCBanner implements Serializable {
    @SerializedName("imgUrl")
    private String imgUrl;
    @SerializedName("deepLink")
    private String deepLink;
    @SerializedName("href")
    private String href;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getHref() {
        return href;
    }
}
