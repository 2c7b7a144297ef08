package com.jalrolix.mocha.model.tab_video;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of the upload-revenue ranking: who earned it and how much (as the server formats it).
 */
public class VideoRevenue implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("revenue")
    private String revenue;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRevenue() {
        return revenue;
    }
}
