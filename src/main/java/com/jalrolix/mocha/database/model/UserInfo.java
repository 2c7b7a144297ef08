/*
 * Holds the number, name, avatar and a few profile fields of another user, built empty or from a
 * number and a name and then filled through setters. isUserMocha turns the stateMocha code into a
 * yes or no; getAvatarKey and getUserName return the same values as getLastChangeAvatar and
 * getName.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A user of OnMedia (poster, commenter, liker): number, name, avatar and whether they use the app.
 */
public class UserInfo implements Serializable {
    private boolean addFriend;
    private String avatar;
    private String avatarPath;
    private String birthday;
    private String id;
    private String lastChangeAvatar;
    private String msisdn;
    private String name;
    private String region;
    private String sessionToken;
    private int stateMocha;
    private String status;
    private int user_type;

    public UserInfo() {
    }

    /**
     * Sets only the number and name; every other field keeps its default, so stateMocha is 0 and
     * isUserMocha is false until setStateMocha is called.
     */
    public UserInfo(String msisdn, String name) {
        this.msisdn = msisdn;
        this.name = name;
    }

    /** stateMocha 1: the number uses the app. */
    public boolean isUserMocha() {
        // Only the exact value 1 counts; the default 0 and any other code read as false.
        return stateMocha == 1;
    }

    public boolean isAddFriend() {
        return addFriend;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns lastChangeAvatar, the same value getLastChangeAvatar gives.
     */
    public String getAvatarKey() {
        return getLastChangeAvatar();
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getId() {
        return id;
    }

    public String getLastChangeAvatar() {
        return lastChangeAvatar;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return region;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setStateMocha(int stateMocha) {
        this.stateMocha = stateMocha;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserName() {
        return getName();
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }
}
