package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in user's account: number, token and keys, and the profile (name, status, avatar,
 * birthday, ID card). AccountManager2 keeps it in the preferences.
 */
public class UserInfo2 implements Serializable {
    private String facebookId;
    private String tokenValue;

    private String birthday;
    private long birthdayTime;
    private boolean avatarChanged;

    public UserInfo2() {
    }

    /** A usable account: it has a number and a token. */
    public boolean isValid() {
        return !TextUtils.isEmpty(msisdn) && !TextUtils.isEmpty(token);
    }

    public boolean isActive() {
        return isValid() && active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getBirthdayTime() {
        return birthdayTime;
    }

    /** The birthday in ms; the text form (dd/MM/yyyy) follows it. */
    public void setBirthday(long birthdayTime) {
        this.birthdayTime = birthdayTime;
        this.birthday = birthdayTime > 0
                ? new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(birthdayTime)) : "";
    }

    public String getBirthdayString() {
        return birthday;
    }

    /** The birthday as the server sends it: ms as text. */
    public void setBirthdayTimestamp(String timestamp) {
        try {
            setBirthday(Long.parseLong(timestamp.trim()));
        } catch (Exception e) {
            setBirthday(0);
        }
    }

    public boolean isAvatarChanged() {
        return avatarChanged;
    }

    public void setAvatarChanged(boolean avatarChanged) {
        this.avatarChanged = avatarChanged;
    }

    /** Reloads the profile fields from the stored account. */
    public void refreshInfo() {
        UserInfo2 stored = ApplicationController.getInstance().getAccountManager().readUserInfo();
        if (stored == null) return;
        name = stored.name;
        status = stored.status;
        avatarUrl = stored.avatarUrl;
        avatarPath = stored.avatarPath;
        lastChangeAvatar = stored.lastChangeAvatar;
        birthday = stored.birthday;
        birthdayTime = stored.birthdayTime;
        gender = stored.gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setLastChangeAvatar(String lastChangeAvatar) {
        this.lastChangeAvatar = lastChangeAvatar;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVirtualNumber(String virtualNumber) {
        this.virtualNumber = virtualNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public void setIdentityDate(String identityDate) {
        this.identityDate = identityDate;
    }

    public void setIdCardFront(String idCardFront) {
        this.idCardFront = idCardFront;
    }

    public void setIdCardBack(String idCardBack) {
        this.idCardBack = idCardBack;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getPhoneNumber() {
        return getMsisdn();
    }

    public String getTokenValue() {
        return tokenValue;
    }
}
