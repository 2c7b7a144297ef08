/*
 * Gson model for one group of service packages, read from the JSON keys groupCode, groupName and
 * services: a code, a display name and a list of SCPackage entries.
 */
package com.jalrolix.mocha.module.selfcare.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SCServiceGroup {
    @Expose()
    @SerializedName("groupCode")
    private String groupCode;

    public String getGroupCode() {
        return groupCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<SCPackage> getServices() {
        return services;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setServices(List<SCPackage> services) {
        this.services = services;
    }

    @Expose()
    @SerializedName("groupName")
    private String groupName;

    /**
     * Stays null, not empty, when the payload has no services key, so callers of getServices must
     * handle null.
     */
    @Expose()
    @SerializedName("services")
    private List<SCPackage> services = null;
}
