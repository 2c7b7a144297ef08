package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One number of the phone book or one person the server told about (friend, stranger, official
 * account). Two contacts are equal when their numbers are.
 */
public class Contact implements Serializable {
    private int chatMode;
    private String jidNumber;
    private String lastChangeAvatar;
    private int state;

    private int gender;
    private String birthday;
    private long lastUpdate;

    public Contact() {
    }

    /** A header row of a contact list: a title and its contact type. */
    public Contact(String number, String name, int contactType) {
        this.jidNumber = number;
        this.name = name;
        this.contactType = contactType;
    }

    /** The name to show: the contact's name, else its number. */
    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? jidNumber : name;
    }

    public boolean hasAvatar() {
        return !TextUtils.isEmpty(lastChangeAvatar);
    }

    /** Whether the number uses the app (state 1 active, 2 inactive user). */
    public boolean isReeng() {
        return state > 0;
    }

    public boolean isActive() {
        return state == 1;
    }

    /**
     * Reads a contact of the server's contact list: msisdn, name, status, lastAvatar, state,
     * gender, birthday, lastSeen (ms, or 0) and operator. timestamp is the server time of the
     * reply, kept as the last change.
     */
    public void parseJson(JSONObject json, long timestamp) {
        jidNumber = json.optString("msisdn", jidNumber);
        if (json.has("name")) name = json.optString("name");
        status = json.optString("status", status);
        lastChangeAvatar = json.optString("lastAvatar", lastChangeAvatar);
        state = json.optInt("state", state);
        gender = json.optInt("gender", gender);
        birthday = json.optString("birthday", birthday);
        lastOnline = json.optLong("lastSeen", lastOnline);
        operator = json.optString("operator", operator);
        if (json.has("video_call")) videoCallSupported = json.optInt("video_call") == 1;
        lastUpdate = timestamp;
    }

    /** A stranger of the search list: the same fields, and the stranger flag. */
    public void parseStrangerJson(JSONObject json, long timestamp) {
        parseJson(json, timestamp);
        stranger = true;
    }

    /**
     * The contact as the server takes it: msisdn and name, and its type unless filterType is
     * set.
     */
    public JSONObject toJson(boolean filterType) {
        JSONObject json = new JSONObject();
        try {
            json.put("msisdn", jidNumber);
            json.put("name", name == null ? "" : name);
            if (!filterType) {
                json.put("type", type);
            }
        } catch (JSONException e) {
            return json;
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Contact)) return false;
        return TextUtils.equals(jidNumber, ((Contact) o).jidNumber);
    }

    @Override
    public int hashCode() {
        return jidNumber == null ? 0 : jidNumber.hashCode();
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getChatMode() {
        return chatMode;
    }

    public void setJidNumber(String jidNumber) {
        this.jidNumber = jidNumber;
    }

    public void setLastChangeAvatar(String lastChangeAvatar) {
        this.lastChangeAvatar = lastChangeAvatar;
    }

    public int getState() {
        return state;
    }
}
