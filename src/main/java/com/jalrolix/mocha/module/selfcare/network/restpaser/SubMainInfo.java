/*
 * Gson model of the main subscriber info: avatar URL, language, numeric id, numeric type and name.
 * Each getter returns the raw value, so the Integer fields come back null rather than zero when
 * the payload omits them.
 */
package com.jalrolix.mocha.module.selfcare.network.restpaser;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubMainInfo {
    /**
     * This JSON key is snake_case while the other keys here are camelCase, so a rename must keep
     * each annotation's exact string.
     */
    @Expose
    @SerializedName("avatar_url")
    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Expose
    @SerializedName("language")
    private String language;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }


    @Expose
    @SerializedName("subId")
    private Integer subId;

    @Expose
    @SerializedName("subType")
    private Integer subType;
    @Expose
    @SerializedName("name")
    private String name;

    public Integer getSubId() { return subId; }
    public void setSubId(Integer subId) { this.subId = subId; }
    public Integer getSubType() { return subType; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setSubType(Integer subType) { this.subType = subType; }
}
