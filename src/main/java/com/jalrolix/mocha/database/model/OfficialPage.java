/*
 * Describes one official page and can fill itself from a server JSON object. fromJson copies only
 * the keys that are present and routes alias through setAlias, so a parsed alias is also handed to
 * TextHelper. It then marks the page FOLLOWING and stamps the type passed in.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import com.jalrolix.mocha.helper.TextHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * model for official page info
 */
public class OfficialPage implements Serializable {
    /**
     * state set when the page is parsed from json
     */
    public static final int FOLLOWING = 2;

    protected String serverId = null;// server id
    private int id;
    private String name;
    protected String alias = null;// name of page
    protected String avatarUrl = null;// image avatar of page
    protected String description = null;// description of page
    protected int state;// state of relation with page
    protected int type = 0;// type of page
    protected int follows = 0;// number of user following this page
    private int officialType = 0;

    public OfficialPage() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAlias() {
        return alias;
    }

    public int getOfficialType() {
        return officialType;
    }

    public int getFollows() {
        return follows;
    }

    public String getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // The alias is printed under the "name" label; the name field itself does not appear in
        // this string.
        return "id: " + id + ",serverId: " + serverId + ",name " + alias + ",avatarUrl " + avatarUrl + ",description " + description + ",state " + state + ",type " + type;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Clamps follows to at most 1: 0 stays 0 and 5 becomes 1, while values below 0 pass through
     * unchanged.
     */
    public int getFollowsCapped() {
        if (follows > 1)
            return 1;

        return follows;
    }

    /**
     * Every non-empty alias, whether set directly or parsed by fromJson, is also passed to
     * TextHelper's addText; null or "" only updates the field.
     */
    public void setAlias(String alias) {
        this.alias = alias;
        if (!TextUtils.isEmpty(this.alias))
            TextHelper.getInstance().addText(this.alias);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Absent keys keep the current field values, so parsing into a reused object can mix old and
     * new data. A present key of the wrong type makes getString or getInt throw JSONException
     * after the earlier fields have already been assigned.
     */
    public void fromJson(JSONObject object, int type) throws JSONException {
        if (object.has("serviceId"))
            serverId = object.getString("serviceId");
        if (object.has("alias"))
            this.setAlias(object.getString("alias"));
        if (object.has("avatar"))
            avatarUrl = object.getString("avatar");
        if (object.has("description"))
            description = object.getString("description");
        if (object.has("background"))
            object.getString("background");
        if (object.has("follows"))
            follows = object.getInt("follows");
        if (object.has("iOrder"))
            object.getInt("iOrder");
        if (object.has("groupId"))
            object.getInt("groupId");
        if (object.has("offical_type"))
            officialType = object.getInt("offical_type");

        // Reached only when every read above succeeded; overwrites any earlier state and type,
        // whatever the JSON holds.
        this.state = FOLLOWING;
        this.type = type;
    }

    public void setOfficialType(int officialType) {
        this.officialType = officialType;
    }

    public String getDescription() {
        return description;
    }

}
